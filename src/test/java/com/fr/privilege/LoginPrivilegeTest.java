/*
 * Drives the platform's mobile login over HTTP against one server started for the whole class,
 * after two users are set up: c_alice in a role holding module privilege 17, and c_bob in a role
 * holding none. Before each test the default cookie handler is replaced, so a test's requests
 * carry only the session cookies set by its own logins. The session's user is read back through
 * the initdata command. Two tests change shared configuration, the password encoder written to
 * fsconfig.xml and the authentication type, and set it back in finally blocks so that later tests
 * start from the same settings.
 */
package com.fr.privilege;

import com.fr.base.FRContext;
import com.fr.fs.FSConfig;
import com.fr.fs.auth.AuthenticateObjectType;
import com.fr.fs.auth.HttpAuthenticateObjectType;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.CustomRoleModulePrivilege;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.control.dao.hsqldb.HSQLDBDAOControl;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONObject;
import com.fr.web.ServerTestSupport;
import com.sun.net.httpserver.HttpServer;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.OutputStream;
import java.math.BigInteger;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Login and privileges: the platform's login as the mobile client sends it
 * (op=fs_mobile_main&cmd=login), the session's user, module privileges of roles, the configured
 * password encoder and HTTP authentication.
 */
public class LoginPrivilegeTest {

    /**
     * The cmd parameter picks the action under the mobile main op. A refused login still answers
     * status 200, with the body {"fail":true}.
     */
    private static final String LOGIN = "op=fs_mobile_main&cmd=login";
    /**
     * Reports the session's user. Its username is an empty string when nobody has logged in, as
     * the first test checks.
     */
    private static final String WHO = "op=fs_mobile_main&cmd=initdata";
    /** The launch-image setting: needs module privilege 17. */
    private static final String PROTECTED = "op=fs_mobile_main&cmd=savelaunchimage";

    /**
     * Shared by every test, and its user and role data persist between tests. That is why the
     * users and roles made in start can be used by all of them.
     */
    private static ServerTestSupport server;

    @BeforeClass
    public static void start() throws Exception {
        server = new ServerTestSupport();
        server.start();
        UserControl users = UserControl.getInstance();
        // The boolean result of addUser is asserted, so a failed setup stops here instead of
        // showing up later as a puzzling login failure.
        assertTrue(users.addUser(new User("c_alice", "pw-a", "Alice", null, true, null, null, null)));
        assertTrue(users.addUser(new User("c_bob", "pw-b", "Bob", null, true, null, null, null)));
        CustomRoleControl roles = CustomRoleControl.getInstance();
        CustomRole launch = new CustomRole("c_launch", "may set launch images");
        CustomRole viewer = new CustomRole("c_viewer", "no module privilege");
        roles.addCustomRole(launch);
        roles.addCustomRole(viewer);
        // Module 17 with view set to 1 is the privilege PROTECTED needs. Only the launch role
        // receives it, so Bob can log in but is still refused.
        RoleModulePrivilege module17 = new CustomRoleModulePrivilege();
        module17.setModuleid(17);
        module17.setView(1);
        roles.updateModulePrivileges(launch.getId(), Collections.singleton(module17), null);
        // addUsers takes numeric user ids, which getUser looks up by name, wrapped here in a
        // one-element array.
        roles.addUsers(launch.getId(), new long[]{users.getUser("c_alice")});
        roles.addUsers(viewer.getId(), new long[]{users.getUser("c_bob")});
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    /** Each test starts as a new client, without a session. */
    @Before
    public void newClient() {
        // HttpURLConnection keeps cookies through the default CookieHandler, so a fresh
        // CookieManager forgets the session of any earlier request.
        CookieHandler.setDefault(new CookieManager());
    }

    private static String login(String user, String password) throws Exception {
        // The credentials are sent as a form body without URL encoding, so user names and
        // passwords passed here must not contain & or =.
        return server.post(LOGIN, "fr_username=" + user + "&fr_password=" + password);
    }

    @Test
    public void loginWithRightPasswordOnlyAndSessionKnowsTheUser() throws Exception {
        // A wrong password and an empty user name both fail with status 200 and the fail flag, not
        // with an HTTP error, and neither leaves a user on the session.
        assertEquals("200\n{\"fail\":true}", login("c_alice", "wrong"));
        assertEquals("200\n{\"fail\":true}", login("", "pw-a"));
        assertTrue(server.get(WHO).contains("\"username\":\"\""));

        String ok = login("c_alice", "pw-a");
        // The whole answer is passed as the assertion message so it shows on failure. Alice holds
        // only a custom role, so isAdmin is false.
        assertTrue(ok, ok.startsWith("200\n{\"homePageUrl\"") && ok.contains("\"isAdmin\":false"));
        assertTrue(server.get(WHO).contains("\"username\":\"c_alice\""));
    }

    @Test
    public void protectedActionNeedsLoginAndARoleWithThePrivilege() throws Exception {
        // With no login at all, the command answers 403.
        assertTrue(server.post(PROTECTED, "phoneid=p1").startsWith("403\n"));

        login("c_bob", "pw-b");
        // Bob is logged in, but his role lacks module 17, so the answer is still 403.
        assertTrue(server.post(PROTECTED, "phoneid=p1").startsWith("403\n"));

        // Calling newClient here drops Bob's session cookie, so Alice's login starts a fresh
        // session instead of reusing his.
        newClient();
        login("c_alice", "pw-a");
        assertEquals("200\n", server.post(PROTECTED, "phoneid=p1"));
    }

    @Test
    public void passwordStoredThroughConfiguredEncoderValidates() throws Exception {
        // as the platform's user import sets the encryption: MD5, written to fsconfig.xml
        HSQLDBDAOControl.getInstance().parseJSON(new JSONObject("{\"encrypt\":2}"));
        // The setting is written out and the server restarted, so users added after the restart go
        // through the MD5 encoder.
        FRContext.getCurrentEnv().writeResource(FSConfig.getProviderInstance());
        try {
            server.stop();
            server.start();
            assertTrue(UserControl.getInstance().addUser(new User("c_dave", "pw-d", "Dave", null, true, null, null, null)));
            String stored = UserControl.getInstance().getByUserName("c_dave").getPassword();
            byte[] md5 = MessageDigest.getInstance("MD5").digest("pw-d".getBytes(StandardCharsets.UTF_8));
            // Expected value: the MD5 of the UTF-8 password as 32 lowercase hex digits. BigInteger
            // with signum 1 reads the digest as positive, and %032x keeps leading zeros, so a
            // digest starting with byte 0x0a prints as "0a…" rather than "a…".
            assertEquals(String.format("%032x", new BigInteger(1, md5)), stored);

            // The typed password passes through the same encoder before it is compared, so only
            // pw-d logs Dave in.
            assertEquals("200\n{\"fail\":true}", login("c_dave", "pw-x"));
            assertTrue(login("c_dave", "pw-d").contains("\"homePageUrl\""));
        } finally {
            // Sets encryption back to 0 and writes it out again, so the configuration on disk no
            // longer names MD5.
            HSQLDBDAOControl.getInstance().parseJSON(new JSONObject("{\"encrypt\":0}"));
            FRContext.getCurrentEnv().writeResource(FSConfig.getProviderInstance());
        }
    }

    @Test
    public void httpAuthenticationLogsInTheSameUser() throws Exception {
        // the outside service vouches for c_alice with the password "outside", and for nobody else
        HttpServer auth = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The stub answers "staff" only when the form carries both c_alice and the password
        // outside, and "false" for anything else. It uses contains, so the order of the form
        // fields does not matter.
        auth.createContext("/auth", exchange -> {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] answer = (form.contains("fr_username=c_alice") && form.contains("fr_password=outside")
                    ? "staff" : "false").getBytes(StandardCharsets.UTF_8);
            // The declared length is the byte count of the answer, so the client reads exactly
            // that body.
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        auth.start();
        // Kept so that finally can put it back, because every later test shares the authentication
        // type.
        AuthenticateObjectType before = FSConfig.getProviderInstance().getAuthenticateObjectType();
        try {
            String url = "http://127.0.0.1:" + auth.getAddress().getPort() + "/auth";
            // Builds an HttpAuthenticateObjectType from XML that carries the stub's URL, including
            // the port the system chose for port 0.
            FSConfig.getProviderInstance().setAuthenticateObjectType((AuthenticateObjectType) GeneralXMLTools.readStringAsXMLable(
                    "<AuthenticateObjectType><HttpUrl>" + url + "</HttpUrl></AuthenticateObjectType>", new HttpAuthenticateObjectType()));

            // With HTTP authentication in force, Alice's stored password pw-a no longer logs her
            // in; only the outside service's answer decides.
            assertEquals("200\n{\"fail\":true}", login("c_alice", "pw-a"));
            String ok = login("c_alice", "outside");
            // Under this setting the login answer carries authType 2.
            assertTrue(ok, ok.contains("\"authType\":2"));
            assertTrue(server.get(WHO).contains("\"username\":\"c_alice\""));
            // The session made by the outside login still carries Alice's roles, so module 17 lets
            // the protected command through.
            assertEquals("200\n", server.post(PROTECTED, "phoneid=p2"));
        } finally {
            FSConfig.getProviderInstance().setAuthenticateObjectType(before);
            // stop(0) closes the stub without waiting for open exchanges to finish.
            auth.stop(0);
        }
    }
}
