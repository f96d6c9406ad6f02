/*
 * Starts a two-node cluster on the loopback address and checks that the node in this JVM reaches
 * the other one through HTTP redirects, proxied managers and RPC. start picks both ports first,
 * because each node's cluster.xml must name both of them. It gives only the main node a privilege
 * file and a plugin, starts the main node as a child java process and waits for it to answer. Only
 * then does it start the member in this JVM. The tests share these static fields and talk to the
 * nodes through the get helpers, which fold status and body into one "status\nbody" string. stop
 * shuts the member down before ending the child process.
 */
package com.fr.cluster;

import com.fr.cluster.rpc.exception.ParamSerializableException;
import com.fr.data.cache.AttachmentCacheManager;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.file.BaseClusterHelper;
import com.fr.file.CacheManager;
import com.fr.file.ClusterConfigManager;
import com.fr.file.DatasourceManager;
import com.fr.file.DatasourceManagerProvider;
import com.fr.file.FunctionManager;
import com.fr.form.ui.WidgetManager;
import com.fr.fs.FSConfig;
import com.fr.privilege.PrivilegeManager;
import com.fr.stable.file.XMLFileManagerProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.web.ServerTestSupport;
import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.io.StringWriter;
import java.lang.reflect.UndeclaredThrowableException;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Two nodes of a cluster on this machine. The main node runs in its own JVM, because the
 * managers and the current environment are static and one JVM holds one node; the other node runs
 * in this JVM, so its managers are called here as the program calls them.
 */
public class ClusterTest {

    /**
     * The child JVM that runs the main node; stop ends it and waits for it to exit.
     */
    private static Process main;
    private static Server member;
    /**
     * Chosen before either node starts, because both cluster.xml files carry both ports.
     */
    private static int mainPort;
    private static int memberPort;
    /**
     * Kept so a test can read the fsconfig.xml that the main node stores after the member writes
     * to it.
     */
    private static File mainWebInf;

    @BeforeClass
    public static void start() throws Exception {
        // freePort only guarantees that the port was free at the moment it was checked; nothing
        // holds it until the node binds it.
        mainPort = freePort();
        memberPort = freePort();
        ServerTestSupport mainApp = new ServerTestSupport();
        ServerTestSupport memberApp = new ServerTestSupport();
        mainWebInf = mainApp.webInf();
        // Both files list the same two nodes; only the isSelf flags differ, so each node knows
        // which entry is itself.
        write(new File(mainApp.webInf(), "resources/cluster.xml"), cluster(true));
        write(new File(memberApp.webInf(), "resources/cluster.xml"), cluster(false));
        // Only the main node gets this file, with root manager chief and real name Chief; the
        // member's tests expect that same user when they log in on the member.
        write(new File(mainApp.webInf(), "resources/privilege.xml"),
                "<PrivilegeManager realname=\"Chief\"><rootManagerName>chief</rootManagerName></PrivilegeManager>");
        // The plugin registers ClusterTestService only on the main node, so op=cluster_test exists
        // only there, and the redirect test depends on that.
        write(new File(mainApp.webInf(), "plugins/cluster/plugin.xml"), "<plugin><id>com.test.cluster</id><name>cluster</name>"
                + "<active>yes</active><extra-core><WebService class=\"" + ClusterTestService.class.getName() + "\"/></extra-core></plugin>");
        // Runs ClusterNode's main with the same classpath, the webapp directory, the port and the
        // context path; stdout and stderr both go to main.log in that webapp.
        main = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), ClusterNode.class.getName(),
                mainApp.webapp.getAbsolutePath(), String.valueOf(mainPort), "/WebReport")
                .redirectErrorStream(true).redirectOutput(new File(mainApp.webapp, "main.log")).start();
        // A refused connection makes get return the exception text, which never starts with "200",
        // so the loop keeps polling; 600 rounds of 100 ms cap the wait at about a minute, after
        // which start carries on anyway.
        for (int i = 0; i < 600 && !get(mainPort, "").startsWith("200"); i++) {
            Thread.sleep(100);
        }
        // The member starts in this JVM, so the static managers the tests call are the member's
        // own.
        member = ClusterNode.start(memberApp.webapp, memberPort, "/WebReport");
    }

    @AfterClass
    public static void stop() throws Exception {
        // Both fields may still be null if start threw before assigning them.
        if (member != null) {
            member.stop();
        }
        if (main != null) {
            // waitFor blocks until the child has exited, so its port and files are released when
            // stop returns.
            main.destroy();
            main.waitFor();
        }
    }

    /**
     * node1 is always the main node on mainPort and node2 the member on memberPort; selfIsMain
     * only moves isSelf. For example, cluster(false) gives node1 isSelf=false and node2
     * isSelf=true.
     */
    private static String cluster(boolean selfIsMain) {
        return "<ClusterConfig useCluster=\"true\">" + node("node1", mainPort, true, selfIsMain)
                + node("node2", memberPort, false, !selfIsMain) + "</ClusterConfig>";
    }

    private static String node(String name, int port, boolean isMain, boolean isSelf) {
        return "<ClusterService isSelf=\"" + isSelf + "\" isMain=\"" + isMain + "\"><ServiceName>" + name + "</ServiceName>"
                + "<ip>127.0.0.1</ip><port>" + port + "</port><WebAppName>WebReport</WebAppName></ClusterService>";
    }

    private static String get(int port, String query) {
        return get(port, null, query);
    }

    /**
     * Every request goes to /WebReport/ReportServer; with a null cookie the request carries no
     * Cookie header.
     */
    private static String get(int port, String cookie, String query) {
        return get("http://127.0.0.1:" + port + "/WebReport/ReportServer?" + query, cookie);
    }

    /** Logs the root manager in on a node and answers the session's cookie. */
    private static String login(int port, String password) throws Exception {
        // The credentials travel in the query string; a wrong password gets a 200 answer with a
        // different body, so the body assertion below is what catches a failed login.
        HttpURLConnection login = (HttpURLConnection) new URL("http://127.0.0.1:" + port
                + "/WebReport/ReportServer?op=fs_load&cmd=fs_load_login&fr_username=chief&fr_password=" + password).openConnection();
        assertEquals(200, login.getResponseCode());
        assertEquals("{\"url\":\"/WebReport/ReportServer?op=fs\"}", new String(login.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        // Keeps only the name=value pair of the cookie: a header "S=1; Path=/" yields "S=1", which
        // is exactly what the Cookie request header needs.
        return login.getHeaderField("Set-Cookie").split(";")[0];
    }

    private static String get(String url) {
        return get(url, null);
    }

    private static String get(String url, String cookie) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            if (cookie != null) {
                c.setRequestProperty("Cookie", cookie);
            }
            // For a status of 400 or more, HttpURLConnection's getInputStream throws, so the body
            // is read from the error stream instead.
            int status = c.getResponseCode();
            return status + "\n" + new String((status < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return e.toString();
        }
    }

    private static int freePort() throws Exception {
        // Port 0 makes the system choose a free port; the socket is closed on return, so another
        // process could take the port before the node binds it.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    private static void write(File file, String content) throws Exception {
        // Creates missing parent directories such as plugins/cluster before the file is written.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void mainServesRpcAndMemberResolvesBothNodes() throws Exception {
        // The connection to the fixed port throws unless something is listening there after
        // start_manager answers true.
        assertEquals("200\ntrue", get(mainPort, "op=schedule_cluster&cmd=start_manager"));
        new Socket("127.0.0.1", 51232).close(); // SocketServer.DEFAULT_PORT, where the main node's skeletons answer

        // The member reads its own role, the main node's name and its address from the cluster.xml
        // written for it in start.
        assertEquals(BaseClusterHelper.CLUSTER_MEMBER, BaseClusterHelper.getClusterState());
        assertEquals("node2", ClusterConfigManager.getInstance().resolveSelfServices().getServiceName());
        assertEquals("node1", ClusterConfigManager.getInstance().resolveMainServices().getServiceName());
        assertEquals("127.0.0.1", BaseClusterHelper.getMainServiceIP());
        // only the main node has the test plugin's op: a request naming node1 is answered there
        assertEquals("200\nnone", get(memberPort, "op=cluster_test&name=x&cluster_redirect=node1"));
        // On node2 itself the op is unknown, so the request is not passed on and gets 404.
        assertTrue(get(memberPort, "op=cluster_test&name=x&cluster_redirect=node2").startsWith("404"));

        // The two arrays are parallel: each manager on the member is a dynamic proxy, and the file
        // name at the same index is what that proxy answers.
        Object[] proxies = {DatasourceManager.getProviderInstance(), FunctionManager.getProviderInstance(),
                CacheManager.getProviderInstance(), PrivilegeManager.getProviderInstance(), WidgetManager.getProviderInstance()};
        String[] files = {"datasource.xml", "functions.xml", "cache.xml", "privilege.xml", "widgets.xml"};
        for (int i = 0; i < proxies.length; i++) {
            assertTrue(Proxy.isProxyClass(proxies[i].getClass()));
            assertEquals(files[i], ((XMLFileManagerProvider) proxies[i]).fileName());
        }
    }

    @Test
    public void memberLogsInAndQueriesThePlatformOfTheMainNodeRightAfterTheStart() throws Exception {
        // nothing has used the platform on the main node yet: the login finds its user cache there
        String cookie = login(memberPort, "123456");
        // A wrong password is not an HTTP error: the answer is a 200 whose body reports the
        // failure.
        assertEquals("200\n{\"fail\":true}", get(memberPort, "op=fs_load&cmd=fs_load_login&fr_username=chief&fr_password=x"));
        // The session cookie from the login is what lets this request list users.
        assertEquals("200\n[{\"username\":\"chief\",\"realname\":\"Chief\"}]",
                get(memberPort, cookie, "op=fs_set_auth&cmd=auth_getallusers&includeroot=true"));
        // a request without a session is taken for the user whose name, password and id it gives
        String users = "op=fs_set_auth&cmd=auth_getallusers&includeroot=true&fr_username=chief&fr_userid=-999&fr_password=";
        assertEquals("200\n[{\"username\":\"chief\",\"realname\":\"Chief\"}]", get(memberPort, users + "123456"));
        // The same request with a wrong password is refused with 403.
        assertTrue(get(memberPort, users + "x").startsWith("403\n"));
    }

    @Test
    public void connectionsGoBothWaysThroughTheMainNode() throws Exception {
        // The test service on the main node stores the connection and answers with its URL; the
        // member's datasource proxy then reads it back.
        assertEquals("200\njdbc:hsqldb:mem:main", get(mainPort, "op=cluster_test&cmd=put&name=onMain&url=jdbc:hsqldb:mem:main"));
        DatasourceManagerProvider datasources = DatasourceManager.getProviderInstance();
        assertEquals("jdbc:hsqldb:mem:main", ((JDBCDatabaseConnection) datasources.getConnection("onMain")).getURL());

        // A connection put through the member's proxy ends up on the main node, where
        // cluster_test, given no cmd, answers with the stored URL.
        datasources.putConnection("onMember", new JDBCDatabaseConnection("org.hsqldb.jdbcDriver", "jdbc:hsqldb:mem:member", "SA", ""));
        assertEquals("200\njdbc:hsqldb:mem:member", get(mainPort, "op=cluster_test&name=onMember"));
    }

    @Test
    public void exceptionOnMainIsThrownOnMember() {
        try {
            // The main node has no functions, so index 5 fails there; the member receives the same
            // exception type with the same message.
            FunctionManager.getProviderInstance().getFunctionDef(5);
            fail();
        } catch (IndexOutOfBoundsException e) {
            assertEquals("Index 5 out of bounds for length 0", e.getMessage());
        }
    }

    @Test
    public void serviceUrlOfEachNode() {
        // Built from each node's ip, port and WebAppName plus /ReportServer; a name absent from
        // cluster.xml gives the empty string.
        String mainUrl = ClusterConfigManager.getServiceURL("node1");
        String memberUrl = ClusterConfigManager.getServiceURL("node2");
        assertEquals("http://127.0.0.1:" + mainPort + "/WebReport/ReportServer", mainUrl);
        assertEquals("http://127.0.0.1:" + memberPort + "/WebReport/ReportServer", memberUrl);
        assertEquals("", ClusterConfigManager.getServiceURL("node3"));
        // Both built URLs must reach a running node.
        assertTrue(get(mainUrl).startsWith("200") && get(memberUrl).startsWith("200"));
    }

    @Test
    public void attachmentKeptOnOneNodeIsServedThroughTheOther() {
        // The member names its attachments with its own service name as prefix, and the main node
        // still serves the bytes for that id.
        String id = AttachmentCacheManager.addAttachment("cover.png", "image/png", "cover bytes".getBytes()).getID();
        assertTrue(id, id.startsWith("node2_"));
        assertEquals("200\ncover bytes", get(mainPort, "op=fr_attach&cmd=ah_download&id=" + id));
    }

    @Test
    public void memberReadsThePlatformConfigOfTheMainNode() throws Exception {
        // Cookies are kept per node, so each node needs its own login.
        String onMain = login(mainPort, "123456");
        String onMember = login(memberPort, "123456");
        // Each of the three commands must give the same status and body on both nodes.
        for (String cmd : new String[]{"get_config_param", "fs_get_login_page", "fs_get_all_homepages"}) {
            String expected = get(mainPort, onMain, "op=fs_manager&cmd=" + cmd);
            assertTrue(expected, expected.startsWith("200"));
            assertEquals(expected, get(memberPort, onMember, "op=fs_manager&cmd=" + cmd));
        }
        // The mobile login needs no session; the root manager's answer carries isAdmin true.
        String mobile = get(memberPort, "op=fs_mobile_main&cmd=login&fr_username=chief&fr_password=123456");
        assertTrue(mobile, mobile.contains("\"isAdmin\":true"));
        assertEquals("200\n{\"fail\":true}", get(memberPort, "op=fs_mobile_main&cmd=login&fr_username=chief&fr_password=x"));
    }

    @Test(timeout = 20000)
    public void memberWritesThePlatformConfigOfTheMainNode() throws Exception {
        String onMember = login(memberPort, "123456");
        // Sets the PC URL of home page "0" and leaves the pad and phone URLs empty.
        String urls = URLEncoder.encode("{\"0\":{\"pcUrl\":\"http://localhost/pc\",\"padUrl\":\"\",\"phoneUrl\":\"\"}}", StandardCharsets.UTF_8);
        assertEquals("200\n{\"success\":true}", get(memberPort, onMember, "op=fs_manager&cmd=fs_set_homepage_url&UrlList=" + urls));
        assertEquals("200\ntrue", get(memberPort, onMember, "op=fs_mobile_main&cmd=bindorunbind&isbind=true"));
        // A fresh login on the main node sees the URL that was written through the member.
        assertTrue(get(mainPort, login(mainPort, "123456"), "op=fs_manager&cmd=fs_get_all_homepages").contains("http://localhost/pc"));
        // The main node's fsconfig.xml on disk must hold both values the member wrote.
        String stored = new String(Files.readAllBytes(new File(mainWebInf, "resources/fsconfig.xml").toPath()), StandardCharsets.UTF_8);
        assertTrue(stored, stored.contains("mobileDeviceBinding=\"true\"") && stored.contains("homePageURL=\"http://localhost/pc\""));

        // The new password must work on both nodes; the finally block restores 123456, which the
        // other tests use to log in, whatever their order.
        assertEquals("200\n{\"success\":true}", get(memberPort, onMember, "op=fs_main&cmd=user_changepw&oldp=123456&np=changed"));
        try {
            login(mainPort, "changed");
            login(memberPort, "changed");
        } finally {
            assertEquals("200\n{\"success\":true}", get(memberPort, onMember, "op=fs_main&cmd=user_changepw&oldp=changed&np=123456"));
        }
    }

    @Test(timeout = 20000)
    public void aParameterThatCantBeSentFailsThatCallAlone() {
        try {
            // The XMLPrintWriter argument cannot be sent. The proxy reports this as
            // UndeclaredThrowableException, the wrapper java.lang.reflect.Proxy uses for a checked
            // exception the interface method doesn't declare.
            FSConfig.getProviderInstance().writeXML(XMLPrintWriter.create(new StringWriter(), false));
            fail();
        } catch (UndeclaredThrowableException e) {
            assertTrue(e.getCause() instanceof ParamSerializableException);
        }
        // The failed call leaves the proxy usable for the next call.
        assertEquals("fsconfig.xml", FSConfig.getProviderInstance().fileName());
    }
}
