/*
 * Starts one server for the whole class on a temp webapp copy, after seeding three config files (a
 * JDBC connection "demo" with table data "ds1", one function definition, a cache size) and two
 * plugin folders: one with a malformed plugin.xml and one whose service class is compiled and
 * jarred during setup. The tests then check that the modules started, the embedded resource op,
 * that the config managers read the seeded files and keep a written change across a restart, that
 * the plugin's service answers, and that encrypted text decodes with the same key. Every test
 * shares the static server and the managers it fills.
 */
package com.fr.web;

import com.fr.base.io.XMLEncryptUtils;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.file.CacheManager;
import com.fr.file.DatasourceManager;
import com.fr.file.FunctionManager;
import com.fr.general.ModuleContext;
import com.fr.module.ServerModule;
import com.fr.module.TopModule;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The start: modules, web resources, data source and config files, plugins.
 */
public class StartTest {

    /**
     * Created and started once in start, stopped once in stop; configFilesAreReadAndWrittenBack
     * restarts it in place.
     */
    private static ServerTestSupport server;

    @BeforeClass
    public static void start() throws Exception {
        server = new ServerTestSupport();
        File resources = new File(server.webInf(), "resources");
        // Every seeded file must exist before server.start below; configFilesAreReadAndWrittenBack
        // expects connection "demo" with this URL and table data "ds1".
        write(new File(resources, "datasource.xml"), "<DatasourceManager xmlVersion=\"20170715\"><ConnectionMap>"
                + "<Connection name=\"demo\" class=\"com.fr.data.impl.JDBCDatabaseConnection\">"
                + "<JDBCDatabaseAttr driver=\"org.hsqldb.jdbcDriver\" url=\"jdbc:hsqldb:mem:demo\" user=\"SA\" password=\"___\"/>"
                + "</Connection></ConnectionMap><TableDataMap>"
                + "<TableData name=\"ds1\" class=\"com.fr.data.impl.DBTableData\"><Attributes maxMemRowCount=\"-1\"/>"
                + "<Connection class=\"com.fr.data.impl.NameDatabaseConnection\"><DatabaseName>demo</DatabaseName></Connection>"
                + "<Query>SELECT * FROM T</Query></TableData></TableDataMap></DatasourceManager>");
        // A single FunctionDef, so getFunctionDefCount is expected to be 1.
        write(new File(resources, "functions.xml"), "<FunctionManager><FunctionDefList><FunctionDef name=\"TWICE\">"
                + "<Class className=\"com.example.Twice\"/><Description>doubles</Description></FunctionDef>"
                + "</FunctionDefList></FunctionManager>");
        // configFilesAreReadAndWrittenBack reads this 7 back through CacheManager.getMaxMemSize.
        write(new File(resources, "cache.xml"), "<CacheManager><Basic maxMemSize=\"7\"/></CacheManager>");
        // a folder listed before the good one, whose plugin.xml is not well-formed, must not stop the loading
        write(new File(server.webInf(), "plugins/broken/plugin.xml"), "<plugin><id>com.broken</id>");
        // An active plugin whose extra-core names a WebService class; pluginServiceAnswersItsOp
        // expects its op to be reachable.
        write(new File(server.webInf(), "plugins/test/plugin.xml"), "<plugin><id>com.test</id><name>test</name>"
                + "<active>yes</active><extra-core><WebService class=\"com.fr.web.PluginTestService\"/></extra-core></plugin>");
        // the plugin's class is only in the jar of its folder, not on the test class path
        File classes = Files.createTempDirectory("plugin").toFile();
        // Compiles the plugin's source into the temp folder; this needs a JDK, since
        // getSystemJavaCompiler gives no compiler on a plain runtime.
        javax.tools.ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.getPath(), "src/test/plugin/PluginTestService.java");
        // jar cf with -C and "." packs the folder from its root, so the class keeps its package
        // path inside test.jar.
        java.util.spi.ToolProvider.findFirst("jar").get().run(System.out, System.err,
                "cf", new File(server.webInf(), "plugins/test/test.jar").getPath(), "-C", classes.getPath(), ".");
        // Started last, so the server sees every file written above.
        server.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        // Only the server stops; the temp webapp copy stays on disk.
        server.stop();
    }

    /**
     * mkdirs first, because the plugin folders and resources folder may not exist in the copy;
     * Files.write replaces any copied file of the same name.
     */
    private static void write(File file, String content) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void startRecordsModulesAndAnswersWithoutOp() throws Exception {
        // The test reads ModuleContext in its own JVM; since the webapp context gives the parent
        // loader priority, the server's modules and the test share these classes and their static
        // state.
        assertTrue(ModuleContext.isModuleStarted(TopModule.class.getName()));
        assertTrue(ModuleContext.isModuleStarted(ServerModule.class.getName()));
        // An empty query asks /ReportServer with no "?"; the body is expected to contain
        // "running".
        String answer = server.get("");
        assertTrue(answer, answer.startsWith("200\n") && answer.contains("running"));
    }

    @Test
    public void embeddedResources() throws Exception {
        // With __pre__=true the group must contain the marker line var loadedFromTest = true;.
        String group = server.get("op=emb&resource=finereport.js&__pre__=true");
        assertTrue(group, group.startsWith("200\n") && group.contains("var loadedFromTest = true;"));
        // An unknown resource answers 200 with an empty body, while a request with no resource at
        // all answers 500.
        assertEquals("200\n", server.get("op=emb&resource=nosuch.js"));
        assertTrue(server.get("op=emb").startsWith("500\n"));
    }

    @Test
    public void configFilesAreReadAndWrittenBack() throws Exception {
        // Read through the static managers that were filled from the seeded files during start.
        JDBCDatabaseConnection demo = (JDBCDatabaseConnection) DatasourceManager.getInstance().getConnection("demo");
        assertEquals("jdbc:hsqldb:mem:demo", demo.getURL());
        assertTrue(DatasourceManager.getInstance().getTableData("ds1") != null);
        assertEquals(1, FunctionManager.getInstance().getFunctionDefCount());
        assertEquals(7, CacheManager.getInstance().getMaxMemSize());

        // writeResource must return true; the stop and start below reuse the same webapp folder,
        // so the datasource.xml it wrote is the one present at the next start.
        DatasourceManager.getInstance().putConnection("second", new JDBCDatabaseConnection("org.hsqldb.jdbcDriver", "jdbc:hsqldb:mem:second", "SA", ""));
        assertTrue(DatasourceManager.getInstance().writeResource());
        server.stop();
        server.start();
        JDBCDatabaseConnection second = (JDBCDatabaseConnection) DatasourceManager.getInstance().getConnection("second");
        assertEquals("jdbc:hsqldb:mem:second", second.getURL());
    }

    @Test
    public void pluginServiceAnswersItsOp() throws Exception {
        // The body must be exactly "plugin answered"; the service class exists only in test.jar,
        // so this also shows that jar was loaded.
        assertEquals("200\nplugin answered", server.get("op=plugin_test"));
    }

    @Test
    public void encryptedTextDecodesWithTheSameKey() {
        // Only the round trip is checked, not the encrypted form.
        String encrypted = XMLEncryptUtils.getEncString("<WorkBook/>", "secret");
        assertEquals("<WorkBook/>", XMLEncryptUtils.getDesString(encrypted, "secret"));
    }
}
