/*
 * Drives the mobile module end to end through an embedded server that is started once for the
 * class. Each answer is read as a status code, a newline, then the body. start creates three users
 * and a role that gives module 17 view right, puts only m_admin into that role, and has the admin
 * switch device binding on. The session lives only in the default CookieHandler, so replacing that
 * handler logs the client out. Users, bound devices and written config files stay on the server
 * from one test to the next. Tests check persisted state by reading XML under the server's webInf
 * resources, and they check pushes through what XingeApp recorded.
 */
package com.fr.mobile;

import com.fr.fs.PlateFactory;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.CustomRoleModulePrivilege;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.push.EntryPushManager;
import com.fr.general.GeneralUtils;
import com.fr.json.JSONObject;
import com.fr.web.ServerTestSupport;
import com.tencent.xinge.Message;
import com.tencent.xinge.MessageIOS;
import com.tencent.xinge.XingeApp;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Mobile: the mobile login with device binding, the QR code of the server address,
 * devices and push client ids, the launch image, entry pushes through the push SDK stand-in and
 * the plate's licence check. Device binding is switched on by the admin before the tests.
 */
public class MobileTest {

    /**
     * Prefix of every mobile command; the command name is appended directly, so MAIN + "login"
     * gives op=fs_mobile_main&cmd=login.
     */
    private static final String MAIN = "op=fs_mobile_main&cmd=";

    /**
     * Created and started in start and stopped in stop, so every test and static helper talks to
     * the same running server.
     */
    private static ServerTestSupport server;

    @BeforeClass
    public static void start() throws Exception {
        server = new ServerTestSupport();
        server.start();
        UserControl users = UserControl.getInstance();
        for (String name : new String[]{"m_admin", "m_login", "m_dev"}) {
            // Each user gets the password pw that the tests log in with; the assertion stops the
            // whole class if any creation is refused.
            assertTrue(users.addUser(new User(name, "pw", name, null, true, null, null, null)));
        }
        CustomRoleControl roles = CustomRoleControl.getInstance();
        CustomRole mobile = new CustomRole("m_mobile", "mobile settings");
        roles.addCustomRole(mobile);
        // Module 17 gets view right 1 for this role, and only m_admin joins it, which is why
        // m_login's device and QR code requests are answered 403 later.
        RoleModulePrivilege module17 = new CustomRoleModulePrivilege();
        module17.setModuleid(17);
        module17.setView(1);
        roles.updateModulePrivileges(mobile.getId(), Collections.singleton(module17), null);
        roles.addUsers(mobile.getId(), new long[]{users.getUser("m_admin")});
        // Binding is switched on with the admin's own session; the body true echoes the new
        // setting, and any test that turns it off restores it in a finally block.
        asAdmin();
        assertEquals("200\ntrue", server.post(MAIN + "bindorunbind", "isbind=true"));
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    /** Each test starts as a new client, without a session. */
    @Before
    public void newClient() {
        // Also called inside tests to drop the current session before logging in as someone else.
        CookieHandler.setDefault(new CookieManager());
    }

    private static void asAdmin() throws Exception {
        // Dropping the old session first makes the admin login replace the current user's session;
        // admin-phone is the device m_admin binds at its first login and reuses afterwards.
        CookieHandler.setDefault(new CookieManager());
        assertTrue(login("m_admin", "pw", "admin-phone").contains("homePageUrl"));
    }

    private static String login(String user, String password, String mac) throws Exception {
        // Values are joined without URL encoding, so callers pass only plain names; devname is
        // always phone, which the device list and fsconfig.xml then show.
        return server.post(MAIN + "login", "fr_username=" + user + "&fr_password=" + password + "&macaddress=" + mac + "&devname=phone");
    }

    private static String resource(String name) throws Exception {
        // Reads a file the server wrote under resources in its webInf directory as UTF-8 text,
        // e.g. resource("fmobile.xml"), so tests can check what was persisted.
        return new String(Files.readAllBytes(new File(server.webInf(), "resources/" + name).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void loginBindsTheFirstDeviceAndRefusesWrongPasswordAndOtherDevice() throws Exception {
        // The wrong password is refused before any device is recorded, so p1 is still free to be
        // bound by the next request.
        assertEquals("200\n{\"fail\":true}", login("m_login", "wrong", "p1"));

        String ok = login("m_login", "pw", "p1");
        // The macaddress in the answer is the server's own from GeneralUtils.getMacAddress, not
        // the p1 the client sent.
        assertTrue(ok, ok.startsWith("200\n{\"homePageUrl\"") && ok.contains("\"macaddress\":\"" + GeneralUtils.getMacAddress() + "\""));
        // the licence facts the answer reads: there is no licence, so they are empty
        assertTrue(ok, ok.contains("\"projectname\":\"\",\"companyname\":\"\",\"licmac\":\"\""));
        // initdata in the same session names the user who just logged in.
        assertTrue(server.get(MAIN + "initdata").contains("\"username\":\"m_login\""));

        newClient();
        // m_login already has p1 bound, so a second device is refused even with the right
        // password.
        assertEquals("200\n{\"devunsupport\" : true}", login("m_login", "pw", "p2"));
        // The refused login leaves no session, so initdata reports an empty user name.
        assertTrue(server.get(MAIN + "initdata").contains("\"username\":\"\""));
        // the refused device is kept as not passed, for the admin to allow
        assertTrue(resource("fsconfig.xml").contains("<DeviceInfo macAddress=\"p2\" deviceName=\"phone\" passed=\"false\"/>"));
    }

    @Test
    public void deviceIsBoundListedAndUnbound() throws Exception {
        // Binds d1 as m_dev's first device and opens the session that the next three calls use.
        login("m_dev", "pw", "d1");
        // usercid stores the push client id of the logged-in user, and fmobile.xml then holds it.
        assertEquals("200\n{\"result\":\"success\"}", server.post(MAIN + "usercid", "user=m_dev&cid=cid-1"));
        assertTrue(resource("fmobile.xml").contains("<UserCID username=\"m_dev\" cid=\"cid-1\"/>"));
        // The first device of a user is bound as passed right away.
        assertEquals("200\n[{\"macaddress\":\"d1\",\"devname\":\"phone\",\"passed\":true}]", server.get(MAIN + "fs_mobile_userdev"));

        asAdmin();
        // Deleting a device is an admin action; its success answer has an empty body.
        assertEquals("200\n", server.post(MAIN + "deletedev", "username=m_dev&macaddress=d1"));
        // with no device left the user is free to bind a new one at the next login
        newClient();
        assertTrue(login("m_dev", "pw", "d2").contains("homePageUrl"));
        assertEquals("200\n[{\"macaddress\":\"d2\",\"devname\":\"phone\",\"passed\":true}]", server.get(MAIN + "fs_mobile_userdev"));
    }

    @Test
    public void deviceActionsRefuseMissingValuesPrivilegeOrClosedBinding() throws Exception {
        // A request without cid fails even before anyone is logged in.
        assertEquals("200\n{\"result\":\"fail\"}", server.post(MAIN + "usercid", "user=m_dev"));
        login("m_login", "pw", "p1");
        // only the logged-in user's own client id is kept
        assertEquals("200\n{\"result\":\"fail\"}", server.post(MAIN + "usercid", "user=m_dev&cid=cid-2"));
        // m_login is not in the role, so deleting another user's device is forbidden.
        assertTrue(server.post(MAIN + "deletedev", "username=m_dev&macaddress=d2").startsWith("403\n"));

        asAdmin();
        // With binding off, fs_mobile_userdev answers 500 with the closed-binding message; the
        // finally turns binding back on even if that assertion fails.
        assertEquals("200\nfalse", server.post(MAIN + "bindorunbind", "isbind=false"));
        try {
            String closed = server.get(MAIN + "fs_mobile_userdev");
            assertTrue(closed, closed.startsWith("500\n") && closed.contains("FS-Mobile-Device_Bind_Close"));
        } finally {
            assertEquals("200\ntrue", server.post(MAIN + "bindorunbind", "isbind=true"));
        }
    }

    @Test
    public void qrCodeOfTheServerAddressIsIssuedAndServed() throws Exception {
        // none issued yet
        assertTrue(server.get("op=qrcode").startsWith("404\n"));
        login("m_login", "pw", "p1");
        // A user without the role may not issue the code.
        assertTrue(server.post(MAIN + "qrcode", "serverName=srv&serverUrl=http://localhost:8080/ReportServer").startsWith("403\n"));

        asAdmin();
        // The answer body is the image id. The stored serverUrl below lacks the ?op=fs query that
        // was sent.
        String issued = server.post(MAIN + "qrcode", "serverName=srv&serverUrl=http://localhost:8080/ReportServer?op=fs");
        assertTrue(issued, issued.matches("200\n\\w+"));
        // substring(4) strips the four characters of "200\n" to leave the id.
        assertTrue(resource("fmobile.xml").contains("<QRCode imageID=\"" + issued.substring(4)
                + "\" serverName=\"srv\" serverUrl=\"http://localhost:8080/ReportServer\"/>"));

        // Serves the image of the most recently issued code, which ImageIO must be able to read.
        HttpURLConnection c = server.open("op=qrcode");
        assertEquals(200, c.getResponseCode());
        BufferedImage image = ImageIO.read(c.getInputStream());
        // version 5: 37 modules of 3 pixels
        assertEquals(111, image.getWidth());
        // The corner pixel is opaque black, so the image has no white margin around the code.
        assertEquals(0xFF000000, image.getRGB(0, 0));

        // a longer address takes a higher version: 45 modules, and the image grows with them
        server.post(MAIN + "qrcode", "serverName=srv&serverUrl=http://localhost:8080/" + "long/".repeat(20) + "ReportServer");
        // 45 modules times 3 pixels gives 135 pixels.
        assertEquals(135, ImageIO.read(server.open("op=qrcode").getInputStream()).getWidth());
    }

    @Test
    public void launchImageIsStoredAndServed() throws Exception {
        asAdmin();
        // Raw bytes are sent with an image/png content type, and the file name comes from the
        // query.
        String upload = server.post(MAIN + "upload_attach&filename=launch.png", "launch image bytes", "image/png");
        String id = new JSONObject(upload.substring(4)).getString("attach_id");
        // padid=null sets no pad image, so the pad request below answers 404.
        assertEquals("200\n", server.post(MAIN + "savelaunchimage", "phoneid=" + id + "&padid=null"));

        assertTrue(server.get(MAIN + "initdata").contains("\"phoneLaunchImageID\":\"" + id + "\""));
        // Without a type the phone image is served, and its body is the uploaded bytes unchanged.
        assertEquals("200\nlaunch image bytes", server.get(MAIN + "getlaunchimage"));
        assertTrue(server.get(MAIN + "getlaunchimage&type=pad").startsWith("404\n"));
    }

    @Test
    public void attachIsTakenFromAFormPart() throws Exception {
        asAdmin();
        // One part with boundary b that carries a filename; the stored content is the text between
        // the blank line and the CRLF before --b--.
        String part = "--b\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.txt\"\r\n\r\nattached text\r\n--b--\r\n";
        String upload = server.post(MAIN + "upload_attach", part, "multipart/form-data; boundary=b");
        JSONObject answer = new JSONObject(upload.substring(4));
        assertEquals("a.txt", answer.getString("filename"));
        // The attachment is stored under resources/mobile/attach with its id as the file name.
        assertEquals("attached text", resource("mobile/attach/" + answer.getString("attach_id")));
        // This part has no filename, so the request counts as having no file and fails with 500.
        String none = server.post(MAIN + "upload_attach", "--b\r\nContent-Disposition: form-data; name=\"x\"\r\n\r\ny\r\n--b--\r\n",
                "multipart/form-data; boundary=b");
        assertTrue(none, none.startsWith("500\n") && none.contains("No file uploaded"));
    }

    @Test
    public void entryPushReachesTheIOSAndAndroidPushers() throws Exception {
        // XingeApp keeps a static list of sends; clearing it means only this push is counted.
        XingeApp.clearPushed();
        // alert becomes the message text and entryid is carried as custom data.
        EntryPushManager.getInstance().push(new JSONObject("{\"alert\":\"report ready\",\"entryid\":7}"), new String[]{"m_dev"});

        List<XingeApp.Pushed> pushed = XingeApp.getPushed();
        // Three sends in a fixed order: the two iOS apps, then Android.
        assertEquals(3, pushed.size());
        // The account is the user name, a dash and the server's MAC address.
        String account = "m_dev-" + GeneralUtils.getMacAddress();
        for (XingeApp.Pushed p : pushed) {
            assertEquals(Collections.singletonList(account), p.getAccounts());
        }
        // iOS: the configured app, then the enterprise app, both in production
        assertEquals("YOUR_XINGE_SECRET_KEY_IOS", pushed.get(0).getSecretKey());
        assertEquals("YOUR_XINGE_SECRET_KEY_ENTERPRISE", pushed.get(1).getSecretKey());
        MessageIOS ios = (MessageIOS) pushed.get(0).getMessage();
        assertEquals("report ready", ios.getAlert());
        assertEquals(XingeApp.IOSENV_PROD, pushed.get(1).getEnvironment());
        // Android
        assertEquals("YOUR_XINGE_SECRET_KEY_ANDROID", pushed.get(2).getSecretKey());
        Message android = (Message) pushed.get(2).getMessage();
        assertEquals("report ready", android.getContent());
        assertEquals(7, android.getCustom().get("entryid"));
    }

    @Test
    public void plateIsNotSupportedWithoutLicence() throws Exception {
        // Without a licence the plate is unsupported, is missing from the supported modules, and
        // fs_main_isok reports isok false.
        assertFalse(PlateFactory.getPlateByName(FMobilePlate.class.getName()).isSupport());
        assertFalse(PlateFactory.supportModules().contains(FMobilePlate.class.getName()));
        assertEquals("200\n{\"isok\":false}", server.get(MAIN + "fs_main_isok"));
    }
}
