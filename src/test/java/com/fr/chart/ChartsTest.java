/*
 * Tests the chart features end to end on a test server. start creates an in-memory HSQLDB table
 * and then, before starting the server, writes files under its WEB-INF: a datasource and dataset
 * over that database, a report with a chart cell, map SVGs in the default and custom folders, a
 * plugin that adds chart providers, and a pre-style file. The tests fetch map SVGs over HTTP with
 * desktop and mobile user agents, check the chart type registry, read data points from the
 * rendered report, and restart the server to check that pre-styles are kept.
 */
package com.fr.chart;

import com.fr.base.ChartPreStyleManagerProvider;
import com.fr.base.ChartPreStyleServerManager;
import com.fr.chart.base.ChartInternationalNameContentBean;
import com.fr.chart.chartattr.Chart;
import com.fr.chart.charttypes.ChartTypeManager;
import com.fr.chart.fun.IndependentChartProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.ServerTestSupport;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Charts: map SVGs by op=chart&cmd=map_getsvg, the chart types a plugin adds to the
 * built-in ones, a chart's data points in a report, and the chart pre-styles kept across a restart.
 */
public class ChartsTest {

    /**
     * The datasource written in start connects to this same URL, so the report reads the rows
     * created here.
     */
    private static final String DB = "jdbc:hsqldb:mem:charts_test";
    /**
     * Both SVG files use the same path data, so the tests can check that it comes back unchanged.
     */
    private static final String PATH = "M0 0L10 0L10 10Z";

    private static ServerTestSupport server;

    @BeforeClass
    public static void start() throws Exception {
        // Lets AWT work such as ImageIO run without a display.
        System.setProperty("java.awt.headless", "true");
        try (Connection c = DriverManager.getConnection(DB, "SA", ""); Statement s = c.createStatement()) {
            s.execute("CREATE TABLE SALES (NAME VARCHAR(20), AMOUNT INT)");
            s.execute("INSERT INTO SALES VALUES ('Ann', 10), ('Bob', 30)");
        }
        // The server must exist before write runs, because write resolves paths through
        // server.webInf(); it is started only after all files are in place.
        server = new ServerTestSupport();
        write("resources/datasource.xml", "<DatasourceManager><ConnectionMap>"
                + "<Connection name=\"charts\" class=\"com.fr.data.impl.JDBCDatabaseConnection\">"
                + "<JDBCDatabaseAttr driver=\"org.hsqldb.jdbcDriver\" url=\"" + DB + "\" user=\"SA\" password=\"___\"/>"
                + "</Connection></ConnectionMap><TableDataMap>"
                + "<TableData name=\"ds1\" class=\"com.fr.data.impl.DBTableData\"><Attributes maxMemRowCount=\"-1\"/>"
                + "<Connection class=\"com.fr.data.impl.NameDatabaseConnection\"><DatabaseName>charts</DatabaseName></Connection>"
                + "<Query>SELECT * FROM SALES ORDER BY NAME</Query></TableData></TableDataMap></DatasourceManager>");
        write("reportlets/chart.cpt", "<WorkBook><Report name=\"s1\"><C c=\"0\" r=\"0\">"
                + "<O t=\"XMLable\" class=\"com.fr.chart.chartattr.ChartCollection\">"
                + "<Data series=\"Amount\" category=\"=ds1.select(NAME)\" value=\"=ds1.select(AMOUNT)\"/></O></C></Report></WorkBook>");
        write("resources/map/default/china.svg", "<svg xmlns=\"http://www.w3.org/2000/svg\"><path id=\"north\" d=\"" + PATH + "\"/></svg>");
        // The custom map embeds a 3×2 PNG as a data URI; the mobile answer is expected to report
        // that width and height.
        write("resources/map/custom/mine.svg", "<svg xmlns=\"http://www.w3.org/2000/svg\"><image href=\"data:image/png;base64,"
                + png(3, 2) + "\"/><path id=\"south\" d=\"" + PATH + "\"/></svg>");
        // The same provider class is registered twice: under a new plot id and under the id of a
        // built-in type. chartTypesListTheBuiltInOnesThenThePluginsOwn expects the built-in type
        // to keep its wrapper.
        write("plugins/ring/plugin.xml", "<plugin><id>com.test.ring</id><name>ring</name><active>yes</active><extra-chart>"
                + "<IndependentChartProvider class=\"" + RingChart.class.getName() + "\" plotID=\"TestRingChart\"/>"
                + "<IndependentChartProvider class=\"" + RingChart.class.getName() + "\" plotID=\"FineReportColumnChart\"/>"
                + "</extra-chart></plugin>");
        // The pre-style entry names the test's PreStyle class, whose readXML takes the colours
        // from the attribute.
        write("resources/chartPreStyle.xml", "<ChartPreStyleServerManager><CPSattr currentStyle=\"warm\"/>"
                + "<OnePreStyle name=\"warm\"><OnePre class=\"" + PreStyle.class.getName() + "\" colors=\"red,orange\"/></OnePreStyle>"
                + "</ChartPreStyleServerManager>");
        server.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    private static void write(String path, String content) throws Exception {
        File file = new File(server.webInf(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Encodes a blank image of the given size as base64 PNG for use in a data URI.
     */
    private static String png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    /**
     * Sends the request with a phone user agent, which makes the map command answer with JSON
     * instead of the SVG.
     */
    private static String mobile(String query) throws Exception {
        HttpURLConnection c = server.open(query);
        c.setRequestProperty("User-Agent", "Mozilla/5.0 (iPhone; CPU iPhone OS 16_0 like Mac OS X) Mobile");
        return ServerTestSupport.read(c);
    }

    @Test
    public void mapSvgIsServedFromTheDefaultThenTheCustomFolder() throws Exception {
        String china = server.get("op=chart&cmd=map_getsvg&mapName=china");
        // Answers are read as the status code, a newline, then the body.
        assertTrue(china, china.startsWith("200\n<?xml") && china.contains("id=\"north\"") && china.contains(PATH));
        String mine = server.get("op=chart&cmd=map_getsvg&mapName=mine");
        assertTrue(mine, mine.contains("id=\"south\""));
        String json = mobile("op=chart&cmd=map_getsvg&mapName=mine");
        assertTrue(json, json.startsWith("200\n{") && json.contains("\"mapWidth\":3") && json.contains("\"mapHeight\":2")
                && json.contains("\"shapePaths\":{\"south\":\"" + PATH + "\"}") && json.contains("\"img\":\""));
    }

    @Test
    public void unknownOrOutsideMapsAndMobileMapsWithoutImageGiveAnEmptyAnswer() throws Exception {
        assertEquals("200\n", server.get("op=chart&cmd=map_getsvg&mapName=nosuch"));
        // The encoded name "../custom/mine" gets an empty answer, so a map name cannot climb out
        // of its folder.
        assertEquals("200\n", server.get("op=chart&cmd=map_getsvg&mapName=..%2Fcustom%2Fmine"));
        // The default map has no embedded image, so its mobile answer is empty.
        assertEquals("200\n", mobile("op=chart&cmd=map_getsvg&mapName=china"));
    }

    @Test
    public void chartTypesListTheBuiltInOnesThenThePluginsOwn() {
        ChartTypeManager types = ChartTypeManager.getInstance();
        ChartInternationalNameContentBean[] names = types.getAllChartBaseNames();
        // 18 names: the built-in types first (index 16 is the last of them), then the plugin's new
        // type. The provider registered under a built-in plot id adds no entry.
        assertEquals(18, names.length);
        assertEquals("FineReportColumnChart", names[0].getPlotID());
        assertEquals("FineReportFunnelChart", names[16].getPlotID());
        assertEquals("TestRingChart", names[17].getPlotID());
        assertEquals("Ring", names[17].getName());
        assertEquals("RingWrapper", types.getWrapperName("TestRingChart"));
        // The built-in type keeps its own wrapper even though the plugin also registered that plot
        // id.
        assertEquals("FineChart", types.getWrapperName("FineReportColumnChart"));
        String[] js = types.getUsedJSFiles();
        assertEquals("/com/fr/web/core/js/chart.utils.js", js[0]);
        // The plugin's script is listed after the built-in scripts.
        assertEquals("/test/ring.js", js[js.length - 1]);
    }

    @Test
    public void chartInAReportTakesItsDataPointsFromTheDataSet() throws Exception {
        // Quote entities are turned back into quotes so the embedded JSON can be matched as plain
        // text.
        String page = server.get("reportlet=chart.cpt").replace("&quot;", "\"");
        assertTrue(page, page.startsWith("200\n"));
        assertTrue(page, page.contains("\"categoryIndex\":0,\"categoryName\":\"Ann\",\"value\":10"));
        // 0.25 is 10 / (10 + 30), the first category's share of the series total.
        assertTrue(page, page.contains("\"percentValue\":0.25"));
        assertTrue(page, page.contains("\"categoryIndex\":1,\"categoryName\":\"Bob\",\"value\":30"));
        assertTrue(page, page.contains("\"seriesName\":\"Amount\""));
    }

    @Test
    public void preStylesAreReadChangedAndReadBackAfterARestart() throws Exception {
        ChartPreStyleManagerProvider styles = ChartPreStyleServerManager.getProviderInstance();
        assertEquals("warm", styles.getCurrentStyle());
        assertEquals("red,orange", ((PreStyle) styles.getDefaultPreStyle()).colors);
        styles.putPreStyle("cold", new PreStyle("blue"));
        styles.setCurrentStyle("cold");
        // The change is written to the file before the restart; after the restart the provider is
        // fetched again so the values come from what was reread.
        styles.writerPreChartStyle();
        server.stop();
        server.start();
        styles = ChartPreStyleServerManager.getProviderInstance();
        assertEquals("cold", styles.getCurrentStyle());
        assertEquals("blue", ((PreStyle) styles.getDefaultPreStyle()).colors);
        // The earlier style is kept alongside the new one.
        assertEquals("red,orange", ((PreStyle) styles.getPreStyle("warm")).colors);
    }

    /** A chart type a plugin adds. */
    public static class RingChart implements IndependentChartProvider {
        /**
         * No chart types are supplied; the tests use only the names, wrapper and script.
         */
        public Chart[] getChartTypes() {
            return new Chart[0];
        }

        public String getWrapperName() {
            return "RingWrapper";
        }

        public String[] getRequiredJS() {
            return new String[]{"/test/ring.js"};
        }

        public String getChartImagePath() {
            return "/test/ring.png";
        }

        public String getChartName() {
            return "Ring";
        }

        public String getChartUseName() {
            return "Ring";
        }
    }

    /** A pre-style: its colours. */
    public static class PreStyle implements XMLable {
        /**
         * Package-private so the tests can read it directly.
         */
        String colors;

        public PreStyle() {
        }

        PreStyle(String colors) {
            this.colors = colors;
        }

        /**
         * Only the attributes pass carries the colours.
         */
        public void readXML(XMLableReader reader) {
            if (reader.isAttr()) {
                colors = reader.getAttrAsString("colors", null);
            }
        }

        public void writeXML(XMLPrintWriter writer) {
            // Writes into the element the caller has opened.
            writer.attr("colors", colors);
        }

        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }
    }
}
