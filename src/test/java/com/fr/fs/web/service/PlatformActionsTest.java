/*
 * Starts one server and drives the management platform's web actions over HTTP, as the admin or as
 * ordinary users, checking the JSON answers and the stored state behind them. start creates an
 * in-memory STAFF table and writes datasource.xml (two connections and a data set reading STAFF)
 * and privilege.xml, then starts the server. After that it adds, through the controls, the users
 * Ann and Ben, the Sales department, the Clerk post, the Sales-Clerk company role and the custom
 * role d_managers that Ann joins. The static fields keep those entities so tests can put their
 * generated ids into requests. Before each test, newClient installs a fresh cookie store, so each
 * test, and each later newClient call inside one, starts with no session.
 */
package com.fr.fs.web.service;

import com.fr.data.cache.AttachmentCacheManager;
import com.fr.fs.FSConfig;
import com.fr.fs.auth.AuthenticateObjectType;
import com.fr.fs.auth.AuthorizeAttr;
import com.fr.fs.auth.HttpAuthenticateObjectType;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CompanyRoleModulePrivilege;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.CustomRoleModulePrivilege;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.HomePage;
import com.fr.fs.base.entity.Post;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.User;
import com.fr.fs.basic.SystemAttr;
import com.fr.fs.cache.EntryCacheImpl;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.DepartmentControl;
import com.fr.fs.control.EntryControl;
import com.fr.fs.control.HomePageControl;
import com.fr.fs.control.PostControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.schedule.entry.ReportletEntry;
import com.fr.fs.web.platform.entry.BaseEntry;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.ServerTestSupport;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The management platform's web actions, each a request to the running server
 * through the platform's services fs_load, fs_main, fs_manager and fs_set_auth, on users,
 * departments, posts, roles and a user data set added here.
 */
public class PlatformActionsTest {

    /**
     * The setup's JDBC connection and the server's two connections all use this URL; an in-memory
     * HSQLDB database is shared by URL within one JVM.
     */
    private static final String DB = "jdbc:hsqldb:mem:platform_actions";

    private static ServerTestSupport server;
    private static Department sales;
    private static Post clerk;
    private static User ann;
    private static User ben;
    private static CustomRole managers;

    @BeforeClass
    public static void start() throws Exception {
        try (Connection c = DriverManager.getConnection(DB, "SA", ""); Statement s = c.createStatement()) {
            // The column order NAME, PW, REALNAME, EMAIL, DEPT, POST, ROLE is what the import test
            // maps by the indexes 0 to 6.
            s.execute("CREATE TABLE STAFF (NAME VARCHAR(20), PW VARCHAR(20), REALNAME VARCHAR(20), EMAIL VARCHAR(40),"
                    + " DEPT VARCHAR(20), POST VARCHAR(20), ROLE VARCHAR(20))");
            // imp_amy has every field, imp_bo lacks email and role, and the third row has an empty
            // NAME, which the keyword imp_ never matches.
            s.execute("INSERT INTO STAFF VALUES ('imp_amy', 'pa', 'Amy', 'amy@localhost', 'Imports', 'Buyer', 'imp_readers'),"
                    + " ('imp_bo', 'pb', 'Bo', NULL, 'Imports', 'Boss', NULL), ('', 'px', 'Nobody', NULL, NULL, NULL, NULL)");
        }
        server = new ServerTestSupport();
        // Two connections to the same database, so the admin's connection list has two entries
        // while the company role grants only staffdb.
        write("resources/datasource.xml", "<DatasourceManager xmlVersion=\"20170715\"><ConnectionMap>"
                + "<Connection name=\"staffdb\" class=\"com.fr.data.impl.JDBCDatabaseConnection\">"
                + "<JDBCDatabaseAttr driver=\"org.hsqldb.jdbcDriver\" url=\"" + DB + "\" user=\"SA\" password=\"___\"/>"
                + "</Connection><Connection name=\"otherdb\" class=\"com.fr.data.impl.JDBCDatabaseConnection\">"
                + "<JDBCDatabaseAttr driver=\"org.hsqldb.jdbcDriver\" url=\"" + DB + "\" user=\"SA\" password=\"___\"/>"
                + "</Connection></ConnectionMap><TableDataMap>"
                + "<TableData name=\"staff\" class=\"com.fr.data.impl.DBTableData\"><Attributes maxMemRowCount=\"-1\"/>"
                + "<Connection class=\"com.fr.data.impl.NameDatabaseConnection\"><DatabaseName>staffdb</DatabaseName></Connection>"
                + "<Query>SELECT * FROM STAFF ORDER BY NAME</Query></TableData></TableDataMap></DatasourceManager>");
        // A digital-sign privilege filter with its key URL; the template privilege query answers
        // its type and this URL.
        write("resources/privilege.xml", "<PrivilegeManager xmlVersion=\"20170715\">"
                + "<PVFILTER class=\"com.fr.fs.privilege.auth.DigitalSignPrivilegeFilter\">"
                + "<PFKEYURL>http://127.0.0.1/key</PFKEYURL></PVFILTER></PrivilegeManager>");
        // Users, departments, posts and roles are added only after the server has started, and
        // their ids are read back from the objects.
        server.start();

        UserControl users = UserControl.getInstance();
        // Ann gets an email address, which the user listing includes; Ben has none.
        ann = new User("d_ann", "pw-a", "Ann", null, true, null, null, null);
        ann.setEmail("ann@localhost");
        assertTrue(users.addUser(ann));
        ben = new User("d_ben", "pw-b", "Ben", null, true, null, null, null);
        assertTrue(users.addUser(ben));
        // Parent id -1, which the department listing reports as pid -1.
        sales = new Department("Sales", "", -1L);
        assertTrue(DepartmentControl.getInstance().addDepartment(sales));
        clerk = new Post("Clerk", "");
        assertTrue(PostControl.getInstance().addPost(clerk));
        // A company role pairs the Clerk post with the Sales department.
        CompanyRole salesClerk = new CompanyRole(clerk.getId(), sales.getId(), "");
        assertTrue(CompanyRoleControl.getInstance().addCompanyRole(salesClerk));
        // Module 2 with view rights; the company role privilege query later returns exactly this
        // one module.
        RoleModulePrivilege reports = new CompanyRoleModulePrivilege();
        reports.setModuleid(2);
        reports.setView(1);
        CompanyRoleControl.getInstance().updateModulePrivileges(salesClerk.getId(), Collections.singleton(reports), null);
        // Only staffdb is granted, so Ann later sees that one connection.
        CompanyRoleControl.getInstance().updateDataConnectionPrivileges(salesClerk.getId(), Collections.singleton("staffdb"), null);
        // Ann, and not Ben, is a Sales clerk; the employee and filter queries depend on this.
        users.addDepartmentAndPost2User(ann.getId(), sales.getId(), clerk.getId());
        managers = new CustomRole("d_managers", "");
        CustomRoleControl.getInstance().addCustomRole(managers);
        // users (3), look and feel (14), privileges (18)
        Set<RoleModulePrivilege> modules = new HashSet<RoleModulePrivilege>();
        for (long id : new long[]{3, 14, 18}) {
            RoleModulePrivilege module = new CustomRoleModulePrivilege();
            module.setModuleid(id);
            module.setView(1);
            modules.add(module);
        }
        CustomRoleControl.getInstance().updateModulePrivileges(managers.getId(), modules, null);
        // Ann joins d_managers and so gets its three modules; Ben has no role at all.
        CustomRoleControl.getInstance().addUsers(managers.getId(), new long[]{ann.getId()});
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    @Before
    public void newClient() {
        // HttpURLConnection keeps cookies through the default CookieHandler, so replacing it drops
        // any session from an earlier login.
        CookieHandler.setDefault(new CookieManager());
    }

    private static void write(String path, String content) throws Exception {
        File file = new File(server.webInf(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    private static String login(String user, String password) throws Exception {
        // Sends the credentials as a POST form body.
        return server.post("op=fs_load&cmd=fs_load_login", "fr_username=" + user + "&fr_password=" + password);
    }

    private static void loginAsAdmin() throws Exception {
        // A successful login's body starts with the redirect url JSON.
        assertTrue(login("admin", "123456").startsWith("200\n{\"url\""));
    }

    private static String enc(String s) throws Exception {
        // Request values carry JSON with quotes and braces, which must be URL-encoded.
        return URLEncoder.encode(s, "UTF-8");
    }

    /** The answer's body; fails unless the status is 200. */
    private static String ok(String answer) {
        assertTrue(answer, answer.startsWith("200\n"));
        // Drops the four characters "200\n".
        return answer.substring(4);
    }

    /**
     * Left half black and right half white; for a width of 200, columns 0 to 99 are black and 100
     * to 199 white, and an odd width gives the extra column to the white half.
     */
    private static byte[] png(int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.BLACK);
        g.fillRect(0, 0, width / 2, height);
        g.setColor(Color.WHITE);
        g.fillRect(width / 2, 0, width - width / 2, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Uploads the bytes as the logged-in user (the mobile client's upload) and returns the attachment id. */
    private static String upload(byte[] bytes) throws Exception {
        // The mobile client's upload sends the raw file bytes as the body; the JSON answer carries
        // the new attachment's id.
        HttpURLConnection c = server.open("op=fs_mobile_main&cmd=upload_attach&filename=cover.png");
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "application/octet-stream");
        c.getOutputStream().write(bytes);
        return new JSONObject(ok(ServerTestSupport.read(c))).getString("attach_id");
    }

    @Test
    public void importUserStoresTheDataSetsUsersWhoAreListedAndLogIn() throws Exception {
        loginAsAdmin();
        // Maps the data set's column indexes to user fields: name 0, password 1, real name 2,
        // email 3, department 4, post 5, role 6.
        String unchanged = "{\"dsName\":\"staff\",\"encrypt\":0,\"userName\":0,\"password\":1,\"name\":2,\"email\":3,\"department\":4,\"post\":5,\"role\":6}";
        // another password encryption than the stored one asks first and imports nothing
        String query = ok(server.post("op=fs_manager&cmd=importUser", "res=" + enc(unchanged.replace("\"encrypt\":0,", ""))));
        assertTrue(query, query.contains("\"query\""));
        // The refused import stored no imp_ users.
        assertTrue(ok(server.get("op=fs_set_auth&cmd=auth_getalluserinfo&count=10&keyword=imp_")).contains("\"total\":0"));

        // With the same encryption, the import runs and reports no duplicate names.
        assertEquals("{\"hasDuplicated\":false}", ok(server.post("op=fs_manager&cmd=importUser", "res=" + enc(unchanged))));
        JSONObject listed = new JSONObject(ok(server.get("op=fs_set_auth&cmd=auth_getalluserinfo&count=10&keyword=imp_")));
        // Two imported users: imp_amy and imp_bo, listed in that order.
        assertEquals(2, listed.getInt("total"));
        JSONObject amy = ((JSONArray) listed.get("users")).getJSONObject(0);
        assertEquals("imp_amy", amy.getString("username"));
        assertEquals("Amy", amy.getString("realname"));
        assertEquals("amy@localhost", amy.getString("email"));
        // The department and post are joined as "department-post " with a trailing space.
        assertEquals("Imports-Buyer ", amy.getString("depart"));
        assertEquals("imp_readers", amy.getString("role"));
        assertEquals("Imports-Boss ", ((JSONArray) listed.get("users")).getJSONObject(1).getString("depart"));

        newClient();
        // The imported password works for a fresh login.
        assertTrue(login("imp_amy", "pa").contains("\"url\""));
    }

    @Test
    public void reportCoverIsSetServedAndTheOldOneDeleted() throws Exception {
        loginAsAdmin();
        byte[] image = png(40, 30);
        String cover = upload(image);
        ReportletEntry report = new ReportletEntry();
        report.setDisplayName("Payroll");
        report.setReportletPath("payroll.cpt");
        // Saving gives the entry the id that keys the cover map below.
        assertTrue(EntryControl.getInstance().saveOrUpdateEntry(report));
        // The other entry kinds are sent as empty maps.
        String others = "folder={}&link={}&processType={}&bireport={}";

        // report maps the entry id to the uploaded attachment id; del lists covers to delete.
        assertEquals("true", ok(server.post("op=fs_main&cmd=set_report_cover", others + "&del=[]&report=" + enc("{\"" + report.getId() + "\":\"" + cover + "\"}"))));
        HttpURLConnection served = server.open("op=fs_mobile_main&cmd=get_report_cover&id=" + cover);
        assertEquals(200, served.getResponseCode());
        // The cover is served back byte for byte.
        assertArrayEquals(image, served.getInputStream().readAllBytes());

        // A cover listed in del is deleted, so fetching it afterwards gives 404.
        assertEquals("true", ok(server.post("op=fs_main&cmd=set_report_cover", others + "&report={}&del=" + enc("[\"" + cover + "\"]"))));
        assertTrue(server.get("op=fs_mobile_main&cmd=get_report_cover&id=" + cover).startsWith("404\n"));

        // with edit rights in force, a user who may not edit the entry leaves its cover as it is
        AuthorizeAttr plain = FSConfig.getProviderInstance().getAuthorizeAttr();
        // Turns on edit rights for reports; the finally block puts the previous AuthorizeAttr back
        // so later tests see the old setting.
        FSConfig.getProviderInstance().setAuthorizeAttr((AuthorizeAttr) GeneralXMLTools.readStringAsXMLable(
                "<AuthorizeAttr editReportAuthority=\"true\"/>", new AuthorizeAttr()));
        try {
            newClient();
            assertTrue(login("d_ann", "pw-a").contains("\"url\""));
            // Ann's request answers false, and the cached entry still holds the earlier cover id.
            assertEquals("false", ok(server.post("op=fs_main&cmd=set_report_cover", others + "&del=[]&report=" + enc("{\"" + report.getId() + "\":\"other\"}"))));
            assertEquals(cover, ((BaseEntry) EntryCacheImpl.getInstance().getCacheEntry(report.getEntryType(), report.getId())).getMobileCoverId());
        } finally {
            FSConfig.getProviderInstance().setAuthorizeAttr(plain);
        }
    }

    @Test
    public void homePagesStoreAndReturnTheirUrlsAndTheirRoles() throws Exception {
        loginAsAdmin();
        HomePage board = new HomePage();
        board.setName("Board");
        board.setUrl("http://localhost/board");
        assertTrue(HomePageControl.getInstance().addHomePage(board));
        // Sets URLs for the new page and for page "0", which holds the default home page's URLs.
        String urls = "{\"" + board.getId() + "\":{\"pcUrl\":\"http://localhost/pc\",\"padUrl\":\"http://localhost/pad\",\"phoneUrl\":\"http://localhost/phone\"},"
                + "\"0\":{\"pcUrl\":\"http://localhost/home\",\"padUrl\":\"http://localhost/hpad\",\"phoneUrl\":\"http://localhost/hphone\"}}";
        assertEquals("{\"success\":true}", ok(server.post("op=fs_manager&cmd=fs_set_homepage_url", "UrlList=" + enc(urls))));
        JSONArray all = new JSONArray(ok(server.get("op=fs_manager&cmd=fs_get_all_homepages")));
        // The stored list ends with Board followed by the default page's entry.
        JSONObject stored = all.getJSONObject(all.length() - 2);
        assertEquals("Board", stored.getString("text"));
        assertEquals("http://localhost/phone", stored.getJSONObject("url").getString("phoneUrl"));
        assertEquals("http://localhost/hpad", all.getJSONObject(all.length() - 1).getJSONObject("url").getString("padUrl"));

        // A company role is named by department and post (view 1), a custom role by its id (view
        // 2).
        String company = "[{\"departmentId\":" + sales.getId() + ",\"postId\":" + clerk.getId()
                + ",\"homepages\":{\"add\":[{\"id\":" + board.getId() + ",\"view\":1}],\"remove\":[]}}]";
        String custom = "[{\"roleId\":" + managers.getId() + ",\"homepages\":{\"add\":[{\"id\":" + board.getId() + ",\"view\":2}],\"remove\":[]}}]";
        assertEquals("{\"success\":true}", ok(server.post("op=fs_manager&cmd=fs_set_homepage_roles", "companyRole=" + enc(company) + "&customRole=" + enc(custom))));
        JSONArray roles = new JSONArray(ok(server.get("op=fs_manager&cmd=fs_get_homepage_roles&homepageId=" + board.getId())));
        assertEquals(2, roles.length());
        assertEquals(sales.getId(), roles.getJSONObject(0).getLong("departmentId"));
        // The company role's entry id is the prefix 10086 followed by the post id.
        assertEquals("10086" + clerk.getId(), roles.getJSONObject(0).getString("id"));
        assertEquals(1, roles.getJSONObject(0).getInt("view"));
        assertEquals(managers.getId(), roles.getJSONObject(1).getLong("id"));
        assertEquals(2, roles.getJSONObject(1).getInt("view"));

        // the default home page's url, set alone
        assertEquals("{\"success\":true}", ok(server.post("op=fs_manager&cmd=fs_set_homepage_roles", "homepageURL=" + enc("http://localhost/new"))));
        // For page 0 the answer holds only the default page's URL.
        assertEquals("[{\"homepageUrl\":\"http://localhost/new\"}]", ok(server.get("op=fs_manager&cmd=fs_get_homepage_roles&homepageId=0")));

        // a manager of no role sees none of the home page's roles
        newClient();
        login("d_ann", "pw-a");
        assertEquals("[]", ok(server.get("op=fs_manager&cmd=fs_get_homepage_roles&homepageId=" + board.getId())));
    }

    @Test
    public void loginPageAndConfigParamReturnTheStoredSettings() throws Exception {
        // The setters below change the live SystemAttr returned here, and the next request already
        // answers with the new values.
        SystemAttr attr = FSConfig.getProviderInstance().getSystemAttr();
        attr.setLoginTitle4FS("Acme portal");
        attr.setIsLoginPageImg(false);
        attr.setLoginUrl4FS("http://localhost/login");
        login("d_ann", "pw-a");
        // Without a login image the answer carries the login URL; with one, as below, it carries
        // the image id instead.
        assertEquals("{\"isloginimg\":false,\"loginurl\":\"http://localhost/login\"}", ok(server.get("op=fs_manager&cmd=fs_get_login_page")));
        attr.setIsLoginPageImg(true);
        attr.setLoginImageID4FS("login-image");
        assertEquals("{\"isloginimg\":true,\"loginimg\":\"login-image\"}", ok(server.get("op=fs_manager&cmd=fs_get_login_page")));

        JSONObject params = new JSONObject(ok(server.get("op=fs_manager&cmd=get_config_param")));
        // The user name comes from the session (Ann), the company from the login title, and Ann is
        // not an admin.
        assertEquals("Ann", params.getString("userName"));
        assertEquals("Acme portal", params.getString("company"));
        assertEquals("login-image", params.getString("loginImageID4FS"));
        assertFalse(params.getBoolean("isAdmin"));
        assertTrue(params.getBoolean("embModuleSuccess"));
    }

    @Test
    public void changePasswordChecksTheOldOneAndTheNewWorksAtTheNextLogin() throws Exception {
        assertTrue(UserControl.getInstance().addUser(new User("d_cy", "old-pw", "Cy", null, true, null, null, null)));
        login("d_cy", "old-pw");
        // A wrong old password gives a 500 with the message "Password is not right!".
        String refused = server.post("op=fs_main&cmd=user_changepw", "oldp=wrong&np=new-pw");
        assertTrue(refused, refused.startsWith("500\n") && refused.contains("Password is not right!"));
        // A missing old password gives a 200 reporting failure.
        assertEquals("{\"success\":false}", ok(server.post("op=fs_main&cmd=user_changepw", "np=new-pw")));
        assertEquals("{\"success\":true}", ok(server.post("op=fs_main&cmd=user_changepw", "oldp=old-pw&np=new-pw")));

        newClient();
        // After the change, the old password fails and the new one logs in.
        assertEquals("{\"fail\":true}", ok(login("d_cy", "old-pw")));
        assertTrue(login("d_cy", "new-pw").contains("\"url\""));
    }

    @Test
    public void blurImageBlursTheImageSent() throws Exception {
        loginAsAdmin();
        String id = upload(png(200, 100));
        assertEquals("{\"complete\":true}", ok(server.get("op=fs_manager&cmd=blur_image&type=png&attachId=" + id)));
        BufferedImage blurred = ImageIO.read(new ByteArrayInputStream(AttachmentCacheManager.getAttachment(id).getBytes()));
        assertEquals(200, blurred.getWidth());
        assertEquals(100, blurred.getHeight());
        // black left half, white right half: gray at their border, unchanged far from it
        int border = blurred.getRGB(100, 80) & 0xFF;
        assertTrue(String.valueOf(border), border > 0x40 && border < 0xC0);
        assertEquals(0xFF000000, blurred.getRGB(5, 80));
        assertEquals(0xFFFFFFFF, blurred.getRGB(195, 80));
        // an unknown attachment, or a format no writer has, leaves the attachment as it is
        assertEquals("{\"complete\":true}", ok(server.get("op=fs_manager&cmd=blur_image&type=png&attachId=nosuch")));
        byte[] kept = AttachmentCacheManager.getAttachment(id).getBytes();
        // With no writer for the format, the attachment keeps its earlier bytes.
        assertEquals("{\"complete\":true}", ok(server.get("op=fs_manager&cmd=blur_image&type=nosuchformat&attachId=" + id)));
        assertArrayEquals(kept, AttachmentCacheManager.getAttachment(id).getBytes());
    }

    @Test
    public void authorityQueriesListTheStoredUsersFilteredAsAsked() throws Exception {
        loginAsAdmin();
        // the text after the last comma filters by name; the root manager is added when asked
        assertEquals("[{\"id\":" + ann.getId() + ",\"username\":\"d_ann\",\"realname\":\"Ann\",\"male\":true,\"email\":\"ann@localhost\"},"
                + "{\"username\":\"admin\",\"realname\":\"\"}]", ok(server.get("op=fs_set_auth&cmd=auth_getallusers&includeroot=true&dataFilter=" + enc("x,d_a"))));
        // Only Ann is an employee of the Sales-Clerk pair.
        JSONArray employees = new JSONArray(ok(server.get("op=fs_set_auth&cmd=auth_getallemployee&departid=" + sales.getId() + "&postid=" + clerk.getId())));
        assertEquals(1, employees.length());
        assertEquals("d_ann", employees.getJSONObject(0).getString("username"));

        // The keyword D_ matches d_ann and d_ben in either case; startIdx 1 skips the first match,
        // while total still counts both.
        JSONObject page = new JSONObject(ok(server.get("op=fs_set_auth&cmd=auth_getalluserinfo&keyword=D_&startIdx=1&count=5")));
        assertEquals(2, page.getInt("total"));
        JSONArray users = (JSONArray) page.get("users");
        assertEquals(1, users.length());
        assertEquals("d_ben", users.getJSONObject(0).getString("username"));
        // With count 1 the first user, Ann, is listed with her department-post and her custom
        // role.
        JSONObject first = (JSONObject) ((JSONArray) new JSONObject(ok(server.get("op=fs_set_auth&cmd=auth_getalluserinfo&keyword=d_&count=1"))).get("users")).get(0);
        assertEquals("Sales-Clerk ", first.getString("depart"));
        assertEquals("d_managers", first.getString("role"));

        // members of the department's post or of the role are marked, as the pending changes leave them
        String company = "op=fs_set_auth&cmd=auth_getfilterusers&keyword=d_&departid=" + sales.getId() + "&postid=" + clerk.getId();
        // Ann is marked and Ben isn't; addlist and dellist swap the marks without storing
        // anything.
        assertEquals("[true,false]", inDepart(ok(server.get(company))));
        assertEquals("[false,true]", inDepart(ok(server.get(company + "&addlist=" + ben.getId() + "&dellist=" + ann.getId()))));
        // A role name marks d_managers' members, here Ann.
        assertEquals("[true,false]", inDepart(ok(server.get("op=fs_set_auth&cmd=auth_getfilterusers&keyword=d_&roleName=d_managers"))));
    }

    /** Whether each user listed is marked "inDepart". */
    private static String inDepart(String usersJSON) throws Exception {
        // The marks record only whether the key is present, not its value.
        JSONArray users = new JSONArray(usersJSON);
        List<Boolean> marks = new ArrayList<Boolean>();
        for (int i = 0; i < users.length(); i++) {
            marks.add(users.getJSONObject(i).has("inDepart"));
        }
        // Spaces are removed, so the list reads like "[true,false]".
        return marks.toString().replace(" ", "");
    }

    @Test
    public void authorityQueriesListTheStoredDepartmentsPostsAndPrivileges() throws Exception {
        loginAsAdmin();
        String departs = ok(server.get("op=fs_set_auth&cmd=auth_getspecialdepart"));
        // Sales is top-level, so its pid is -1.
        assertTrue(departs, departs.contains("\"id\":" + sales.getId() + ",\"pid\":-1,\"text\":\"Sales\""));
        String posts = ok(server.get("op=fs_set_auth&cmd=auth_getfilterposts&keyword=Cl&departid=" + sales.getId()));
        // Posts whose name matches Cl, each marked inDepart when it belongs to the given
        // department.
        assertEquals("[{\"id\":" + clerk.getId() + ",\"text\":\"Clerk\",\"description\":\"\",\"inDepart\":true}]", posts);
        assertEquals("[{\"postName\":\"Clerk\",\"postId\":\"" + clerk.getId() + "\"}]", ok(server.get("op=fs_set_auth&cmd=auth_getjrole_post&departid=" + sales.getId())));

        // The Sales-Clerk role's privileges: module 2 alone and the connection staffdb.
        JSONObject role = new JSONObject(ok(server.get("op=fs_set_auth&cmd=auth_getjroleauth&departmentId=" + sales.getId() + "&postId=" + clerk.getId())));
        JSONArray modules = new JSONArray(role.getString("modules"));
        assertEquals(1, modules.length());
        assertEquals(2, modules.getJSONObject(0).getInt("id"));
        assertEquals("[\"staffdb\"]", role.get("dataconnections").toString());

        // Type 2 and the key URL come from the filter written to privilege.xml in start.
        assertEquals("{\"rType\":2,\"keyUrl\":\"http://127.0.0.1/key\"}", ok(server.get("op=fs_set_auth&cmd=auth_getTemplatePrivilege")));
        // The stored authentication type gives an empty answer; an HTTP type gives its URL, and
        // the finally block restores the stored type.
        assertEquals("{}", ok(server.get("op=fs_set_auth&cmd=sc_http_get")));
        AuthenticateObjectType before = FSConfig.getProviderInstance().getAuthenticateObjectType();
        try {
            FSConfig.getProviderInstance().setAuthenticateObjectType((AuthenticateObjectType) GeneralXMLTools.readStringAsXMLable(
                    "<AuthenticateObjectType><HttpUrl>http://127.0.0.1/auth</HttpUrl></AuthenticateObjectType>", new HttpAuthenticateObjectType()));
            assertEquals("{\"url\":\"http://127.0.0.1/auth\"}", ok(server.get("op=fs_set_auth&cmd=sc_http_get")));
        } finally {
            FSConfig.getProviderInstance().setAuthenticateObjectType(before);
        }

        // Each connection is listed with driver, url and user but without a password; its name is
        // inserted as the first key.
        String connection = "{\"driver\":\"org.hsqldb.jdbcDriver\",\"url\":\"" + DB + "\",\"user\":\"SA\"}";
        assertEquals("[" + connection.replace("{", "{\"name\":\"staffdb\",") + "," + connection.replace("{", "{\"name\":\"otherdb\",") + "]",
                ok(server.get("op=fs_set_auth&cmd=sc_getconnectioninfo")));
        // a user sees the connections his roles may use
        newClient();
        login("d_ann", "pw-a");
        // Ann's roles grant only staffdb, and the list gives only its name.
        assertEquals("[{\"name\":\"staffdb\"}]", ok(server.get("op=fs_set_auth&cmd=sc_getconnectioninfo&all=true")));
    }

    @Test
    public void actionsRefuseWithoutLoginOrWithoutTheModulePrivilege() throws Exception {
        String[] actions = {"fs_manager&cmd=get_config_param", "fs_manager&cmd=fs_get_login_page", "fs_manager&cmd=importUser",
                "fs_main&cmd=set_report_cover", "fs_set_auth&cmd=auth_getallusers", "fs_set_auth&cmd=auth_getjroleauth"};
        // Without a session, every action is refused with 403.
        for (String action : actions) {
            assertTrue(action, server.get("op=" + action).startsWith("403\n"));
        }
        // The password change answers a 200 with success false instead of a 403.
        assertEquals("{\"success\":false}", ok(server.post("op=fs_main&cmd=user_changepw", "oldp=pw-b&np=x")));
        login("d_ben", "pw-b");
        for (String action : actions) {
            // Ben has no role, so only get_config_param gets through; every other action is still
            // refused.
            assertEquals(action, action.endsWith("get_config_param"), !server.get("op=" + action).startsWith("403\n"));
        }
    }

    @Test
    public void emptyOrMissingRequiredParametersGetTheAnswersTheActionsGive() throws Exception {
        loginAsAdmin();
        // A missing res gives a 500, while an unknown data set name gives an error key.
        assertTrue(server.get("op=fs_manager&cmd=importUser").startsWith("500\n"));
        assertEquals("{\"error\":\"FS-Admin-Can_not_find_Data_Connection\"}", ok(server.post("op=fs_manager&cmd=importUser", "res=" + enc("{\"dsName\":\"nosuch\"}"))));
        // An empty homepageId gives an empty body.
        assertEquals("", ok(server.get("op=fs_manager&cmd=fs_get_homepage_roles&homepageId=")));
        assertEquals("{\"success\":false}", ok(server.get("op=fs_manager&cmd=fs_set_homepage_url")));
        assertEquals("{\"success\":false}", ok(server.get("op=fs_manager&cmd=fs_set_homepage_roles")));
        // A report map with no other parameters answers false.
        assertEquals("false", ok(server.get("op=fs_main&cmd=set_report_cover&report={}")));
        // Without departid, both queries give a 500.
        assertTrue(server.get("op=fs_set_auth&cmd=auth_getallemployee&postid=1").startsWith("500\n"));
        assertTrue(server.get("op=fs_set_auth&cmd=auth_getjrole_post").startsWith("500\n"));
        // With departid but no keyword, no users are listed.
        assertEquals("[]", ok(server.get("op=fs_set_auth&cmd=auth_getfilterusers&departid=" + sales.getId())));
        // An unknown cmd for a known op gives 404.
        assertTrue(server.get("op=fs_set_auth&cmd=nosuch").startsWith("404\n"));
    }
}
