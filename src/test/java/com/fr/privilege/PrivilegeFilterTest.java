/*
 * Starts a server whose privilege.xml names the digital-sign filter, with that filter's key URL
 * pointing at a local HTTP stub. The stub serves the RSA public key generated at class start.
 * Requests are signed here with the matching private key. A weblet creator, registered before the
 * server starts, answers only for reportlets under signtest/ and records each one it opens, so
 * OPENED shows which requests the filter let through. The second test installs the designer's role
 * filter through a page command and reinstates the previous filter in finally.
 */
package com.fr.privilege;

import com.fr.privilege.base.PrivilegeFilter;
import com.fr.privilege.base.PrivilegeFilterRegister;
import com.fr.stable.web.Weblet;
import com.fr.web.ServerTestSupport;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.factory.WebletFactory;
import com.sun.net.httpserver.HttpServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The privilege filter of privilege.xml in the path of a report request: the digital-sign filter
 * (read at start, its public key served on this machine) and the role filter the designer sets.
 */
public class PrivilegeFilterTest {

    /**
     * The weblet creator returns null for any reportlet name outside this prefix.
     */
    private static final String PREFIX = "signtest/";

    private static ServerTestSupport server;
    /**
     * Serves the public key that the filter fetches from PFKEYURL.
     */
    private static HttpServer keyServer;
    private static KeyPair keys;
    /** The reports the filter let through to be opened. */
    private static final List<String> OPENED = new ArrayList<String>();

    @BeforeClass
    public static void start() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A 1024-bit key keeps key generation quick. The filter is handed only the modulus and the
        // public exponent.
        generator.initialize(1024);
        keys = generator.generateKeyPair();
        RSAPublicKey pub = (RSAPublicKey) keys.getPublic();
        // The key is served as the decimal modulus and decimal exponent joined by "&". Those are
        // digits only, so the ISO-8859-1 bytes match ASCII.
        byte[] key = (pub.getModulus() + "&" + pub.getPublicExponent()).getBytes(StandardCharsets.ISO_8859_1);
        // Port 0 lets the system choose a free port, which is read back below to build the
        // PFKEYURL.
        keyServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        keyServer.createContext("/key", exchange -> {
            exchange.sendResponseHeaders(200, key.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(key);
            }
        });
        keyServer.start();

        server = new ServerTestSupport();
        // privilege.xml has to exist under WEB-INF/resources before server.start below.
        File privilege = new File(server.webInf(), "resources/privilege.xml");
        privilege.getParentFile().mkdirs();
        Files.write(privilege.toPath(), ("<PrivilegeManager xmlVersion=\"20170715\">"
                + "<PVFILTER class=\"com.fr.fs.privilege.auth.DigitalSignPrivilegeFilter\">"
                + "<PFKEYURL>http://127.0.0.1:" + keyServer.getAddress().getPort() + "/key</PFKEYURL>"
                + "</PVFILTER></PrivilegeManager>").getBytes(StandardCharsets.UTF_8));
        // a report that records being opened, in place of a template
        WebletFactory.registerWebletCreator(req -> {
            // Requests with no reportlet parameter get null here, as do names outside the prefix.
            String reportlet = req.getParameter("reportlet");
            return reportlet != null && reportlet.startsWith(PREFIX) ? new RecordingWeblet() : null;
        });
        // Started last, once both the privilege file and the weblet creator are in place.
        server.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
        keyServer.stop(0);
    }

    private static String sign(String text) throws Exception {
        // Signs with SHA1withRSA over the ISO-8859-1 bytes of the text. The result is sent as
        // lowercase hex, two digits per byte, so a 1024-bit key gives 128 bytes, or 256
        // characters.
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(keys.getPrivate());
        signature.update(text.getBytes(StandardCharsets.ISO_8859_1));
        StringBuilder hex = new StringBuilder();
        for (byte b : signature.sign()) {
            // For a byte, %02x prints the unsigned value with leading zeros, so -1 gives "ff" and
            // 10 gives "0a".
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String open(String reportlet, String signedReportlet, long time) throws Exception {
        // The signature covers signedReportlet, then "&", then the time. Passing a name different
        // from the requested one, such as b.cpt signed as a.cpt, makes the signature disagree with
        // the request.
        return server.get("reportlet=" + URLEncoder.encode(reportlet, "UTF-8") + "&fr_dscurrenttime=" + time
                + "&fr_dsigninfo=" + sign(signedReportlet + "&" + time));
    }

    @Test
    public void signedRequestPassesAndChangedOrStaleOrUnsignedIsRefused() throws Exception {
        long now = System.currentTimeMillis();
        // A matching signature with the current time passes, so the weblet records a.cpt.
        open(PREFIX + "a.cpt", PREFIX + "a.cpt", now);
        assertEquals("[" + PREFIX + "a.cpt]", OPENED.toString());

        String changed = open(PREFIX + "b.cpt", PREFIX + "a.cpt", now);
        assertTrue(changed, changed.startsWith("403\n") && changed.contains("No privilege"));
        // A time 120000 ms old, which is two minutes, is refused as timed out even though its
        // signature matches.
        String stale = open(PREFIX + "a.cpt", PREFIX + "a.cpt", now - 120000);
        assertTrue(stale, stale.startsWith("403\n") && stale.contains("timed out"));
        // A request with no time and no signature fields is refused as well.
        assertTrue(server.get("reportlet=" + PREFIX + "a.cpt").startsWith("403\n"));
        // Only the first request reached the weblet; the three refusals added nothing.
        assertEquals(1, OPENED.size());
    }

    @Test
    public void roleFilterSetByTheDesignerRefusesReportsWithoutTemplateControl() throws Exception {
        // Kept so that finally can reinstate it after the designer's command replaces the filter.
        PrivilegeFilter before = PrivilegeManager.getProviderInstance().getPrivilegeFilter();
        try {
            // With state 1, set_pl_role makes role c_role with a.cpt added. Both lists are
            // URL-encoded JSON arrays, and %5B%5D is the empty array "[]".
            String add = server.get("op=page&cmd=set_pl_role&state=1&newRoleName=c_role&reports_add="
                    + URLEncoder.encode("[\"" + PREFIX + "a.cpt\"]", "UTF-8") + "&reports_remove=%5B%5D");
            assertEquals("200\n", add);
            String xml = new String(Files.readAllBytes(new File(server.webInf(), "resources/privilege.xml").toPath()), StandardCharsets.UTF_8);
            // The command saved its filter to privilege.xml, so the file now names
            // AuthorityControlFilter and the role.
            assertTrue(xml, xml.contains("com.fr.privilege.filter.AuthorityControlFilter") && xml.contains("c_role"));

            // OPENED is shared with the other test, so the size is taken first and the comparison
            // below ignores earlier entries.
            int opened = OPENED.size();
            String refused = server.get("reportlet=" + PREFIX + "a.cpt");
            // This request has no logged-in user holding c_role, so a.cpt is refused before the
            // weblet is reached.
            assertTrue(refused, refused.startsWith("403\n") && refused.contains("No privilege"));
            assertEquals(opened, OPENED.size());
        } finally {
            // Sets the earlier filter back on the manager and registers it again, so requests
            // after this test go through it.
            PrivilegeManager.getInstance().setPrivilegeFilter(before);
            PrivilegeFilterRegister.registPrivilegeFilter(before);
        }
    }

    /**
     * Records the path it is asked to open, ignores the template path and parameters, and returns
     * no session information.
     */
    private static class RecordingWeblet implements Weblet {
        @Override
        public void setTplPath(String tplPath) {
        }

        @Override
        public void setParameterMap(Map parameterMap) {
        }

        @Override
        public SessionIDInfor createSessionIDInfor(HttpServletRequest req, String path, Map parameterMap) {
            // OPENED is compared against reportlet names, so the path is recorded before anything
            // else happens.
            OPENED.add(path);
            return null;
        }
    }
}
