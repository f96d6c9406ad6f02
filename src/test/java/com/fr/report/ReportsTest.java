/*
 * Creates an in-memory HSQLDB with SALES and ENTRY tables, then writes datasource.xml and three
 * templates under WEB-INF before starting one server for the class, and drives the report ops over
 * HTTP. Templates are built as XML strings through cell and formula, which count column and row
 * from 0, so cell(1, 0, …) is B1. open loads a page and extracts its sessionID, which most later
 * commands need. count checks what a submit left in the database.
 */
package com.fr.report;

import com.fr.web.ServerTestSupport;
import com.fr.web.core.SessionDealWith;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Reports: preview, write and submit, export, print, poly sheets, report functions and
 * the page's caching headers, each a request to the running server on templates in
 * WEB-INF/reportlets.
 */
public class ReportsTest {

    /**
     * Both the test's own JDBC calls and the server's data source open this same in-memory URL
     * within the JVM, so they see the same tables.
     */
    private static final String DB = "jdbc:hsqldb:mem:reports_test";

    private static ServerTestSupport server;

    @BeforeClass
    public static void start() throws Exception {
        // the poly sheet's refusal shows a dialog first, which a server can't
        System.setProperty("java.awt.headless", "true");
        // The tables are filled before the server starts. SALES holds three rows, two of them in
        // north, with amounts 10, 20 and 30.
        try (Connection c = DriverManager.getConnection(DB, "SA", ""); Statement s = c.createStatement()) {
            s.execute("CREATE TABLE SALES (NAME VARCHAR(20), REGION VARCHAR(10), AMOUNT INT)");
            s.execute("INSERT INTO SALES VALUES ('Ann', 'north', 10), ('Bob', 'south', 20), ('Cid', 'north', 30)");
            // Both columns are NOT NULL, which is what makes a submit with an empty B3 fail.
            s.execute("CREATE TABLE ENTRY (NAME VARCHAR(20) NOT NULL, AMOUNT INT NOT NULL)");
        }
        server = new ServerTestSupport();
        // The connection "reports" points at DB. Table data ds1 queries SALES ordered by NAME, so
        // its rows come in the order Ann, Bob, Cid.
        write("resources/datasource.xml", "<DatasourceManager xmlVersion=\"20170715\"><ConnectionMap>"
                + "<Connection name=\"reports\" class=\"com.fr.data.impl.JDBCDatabaseConnection\">"
                + "<JDBCDatabaseAttr driver=\"org.hsqldb.jdbcDriver\" url=\"" + DB + "\" user=\"SA\" password=\"___\"/>"
                + "</Connection></ConnectionMap><TableDataMap>"
                + "<TableData name=\"ds1\" class=\"com.fr.data.impl.DBTableData\"><Attributes maxMemRowCount=\"-1\"/>"
                + "<Connection class=\"com.fr.data.impl.NameDatabaseConnection\"><DatabaseName>reports</DatabaseName></Connection>"
                + "<Query>SELECT * FROM SALES ORDER BY NAME</Query></TableData></TableDataMap></DatasourceManager>");
        // Sheet s1 holds Total, the integer 42 and =B1 in row 1, ds1 functions in row 2 and
        // filtered selects in row 3. Sheet s2 refers back to s1!B1.
        write("reportlets/demo/sales.cpt", "<WorkBook><Report name=\"s1\">"
                + cell(0, 0, "<O><![CDATA[Total]]></O>") + cell(1, 0, "<O t=\"I\"><![CDATA[42]]></O>") + formula(2, 0, "=B1")
                + formula(0, 1, "=ds1.select(NAME)") + formula(1, 1, "=ds1.group(REGION)") + formula(2, 1, "=ds1.value(2, 2)")
                + formula(3, 1, "=ds1.select(AMOUNT, true, false, NAME)") + formula(4, 1, "=ds1.colcount()")
                + formula(0, 2, "=ds1.select(NAME, REGION = \"north\")") + formula(1, 2, "=ds1.select(NAME, AMOUNT > 15)")
                + formula(2, 2, "=ds1.select(NAME, AMOUNT <= 0)")
                + "</Report><Report name=\"s2\">" + formula(0, 0, "=s1!B1") + "</Report></WorkBook>");
        // A write template. SheetPosition 1 is what sheet_position returns, and the two insert
        // jobs map A2/B2 and A3/B3 into ENTRY.
        write("reportlets/entry.cpt", "<WorkBook><ReportWebAttr><WebWrite><WebWrite SheetPosition=\"1\"/></WebWrite></ReportWebAttr>"
                + "<Report name=\"s1\">"
                + cell(0, 0, "<O><![CDATA[Name]]></O>") + cell(1, 0, "<O><![CDATA[Amount]]></O>")
                + cell(2, 1, "<Widget class=\"com.fr.form.ui.Button\"><WidgetName name=\"send\"/><Text><![CDATA[Send]]></Text></Widget>")
                + "<ReportWriteAttr><Submit class=\"com.fr.write.DMLConfigJob\">"
                + "<DMLConfig dsName=\"reports\" tableName=\"ENTRY\" type=\"insert\">"
                + "<Column column=\"NAME\" ColumnRow=\"A2\"/><Column column=\"AMOUNT\" ColumnRow=\"B2\"/></DMLConfig></Submit>"
                + "<Submit class=\"com.fr.write.DMLConfigJob\"><DMLConfig dsName=\"reports\" tableName=\"ENTRY\" type=\"insert\">"
                + "<Column column=\"NAME\" ColumnRow=\"A3\"/><Column column=\"AMOUNT\" ColumnRow=\"B3\"/>"
                + "</DMLConfig></Submit></ReportWriteAttr></Report></WorkBook>");
        // A poly sheet with no content, used only to check that it is refused.
        write("reportlets/poly.cpt", "<WorkBook><Report name=\"p\" class=\"com.fr.report.poly.PolyWorkSheet\"/></WorkBook>");
        // Started only after every file is written.
        server.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    private static void write(String path, String content) throws Exception {
        // Paths are relative to WEB-INF, and missing parent directories are created.
        File file = new File(server.webInf(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    private static String cell(int column, int row, String content) {
        return "<C c=\"" + column + "\" r=\"" + row + "\">" + content + "</C>";
    }

    private static String formula(int column, int row, String formula) {
        // The formula sits in CDATA, so conditions containing < or quotes, such as AMOUNT <= 0,
        // need no XML escaping.
        return cell(column, row, "<O t=\"Formula\"><Attributes><![CDATA[" + formula + "]]></Attributes></O>");
    }

    /** Opens the report and returns the session id its page carries. */
    private static String open(String query) throws Exception {
        // Takes the first "sessionID":"…" in the page. When the page has none, the assertion fails
        // with the query as its message.
        Matcher m = Pattern.compile("\"sessionID\":\"([^\"]+)\"").matcher(server.get(query));
        assertTrue(query, m.find());
        return m.group(1);
    }

    private static int count(String sql) throws Exception {
        try (Connection c = DriverManager.getConnection(DB, "SA", ""); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
            // Used only with COUNT queries, which return exactly one row.
            rs.next();
            return rs.getInt(1);
        }
    }

    @Test
    public void previewOpensInPageViewAndTheModulesServicesAnswer() throws Exception {
        String page = server.get("reportlet=demo/sales.cpt");
        assertTrue(page, page.startsWith("200\n") && page.contains("<h2>s1</h2>") && page.contains("<td>Total</td><td>42</td>"));
        String id = open("reportlet=demo/sales.cpt");
        // A second sheet request on the same session returns sheet s2's content.
        assertTrue(server.get("op=page&cmd=pw_init_page&sessionID=" + id).contains("<h2>s2</h2>"));
        assertTrue(server.get("op=print_preview&cmd=pw_init_page&sessionID=" + id).contains("<h2>s1</h2>"));
        assertTrue(server.get("op=page&reportlet=demo/sales.cpt").contains("\"sessionID\""));
        // The offline write page embeds the session id in its FR_OFFLINE_SESSION script object.
        assertTrue(server.get("op=write_offline&sessionID=" + id).contains("FR_OFFLINE_SESSION = {sessionID:\"" + id + "\"}"));
        // Export polling on a session with no export running answers finished and complete.
        assertEquals("200\n{\"finished\":true,\"status\":\"complete\"}", server.get("op=export&cmd=export_polling&sessionID=" + id));
        for (String op : new String[]{"custom_event", "excel_submit", "report_process"}) {
            String answer = server.get("op=" + op + "&cmd=none&sessionID=" + id);
            // An unknown cmd on any of these three ops answers 404 with "No action for cmd".
            assertTrue(answer, answer.startsWith("404\n") && answer.contains("No action for cmd"));
        }
        // A template that does not exist answers 404.
        assertTrue(server.get("reportlet=demo/nosuch.cpt").startsWith("404\n"));
    }

    @Test
    public void pageIsNotCached() throws Exception {
        // server.open returns the raw connection, so the response headers can be read.
        HttpURLConnection c = server.open("reportlet=demo/sales.cpt");
        assertEquals(200, c.getResponseCode());
        assertEquals("No-cache", c.getHeaderField("Pragma"));
        assertEquals("no-cache, no-store", c.getHeaderField("Cache-Control"));
        // Together with the two no-cache headers, an Expires value in the past stops browsers from
        // reusing the page.
        assertEquals("Wed, 31 Dec 1969 23:59:59 GMT", c.getHeaderField("Expires"));
    }

    @Test
    public void reportFunctionsComputeFromTheData() throws Exception {
        String page = server.get("reportlet=demo/sales.cpt");
        assertTrue(page, page.contains("<td>Total</td><td>42</td><td>42</td>"));
        // ds1.select(NAME) lists all three names, group(REGION) gives the distinct regions, and
        // value(2, 2) is row 2, column 2: Bob's region, south. select(AMOUNT, true, false, NAME)
        // gives [30, 20, 10], and colcount is 3.
        assertTrue(page, page.contains("<td>[Ann, Bob, Cid]</td><td>[north, south]</td><td>south</td><td>[30, 20, 10]</td><td>3</td>"));
        // The north filter gives Ann and Cid, and AMOUNT > 15 gives Bob and Cid. AMOUNT <= 0
        // matches nothing, so its cell is empty, like the two unused cells after it.
        assertTrue(page, page.contains("<tr><td>[Ann, Cid]</td><td>[Bob, Cid]</td><td></td><td></td><td></td></tr>"));
        // Sheet s2's only cell shows 42, taken from s1!B1.
        assertTrue(page, page.contains("<h2>s2</h2>\n<table border=\"1\">\n<tr><td>42</td></tr>"));
    }

    @Test
    public void writeViewSubmitsEveryRowOrNoneWhenARequiredCellIsEmpty() throws Exception {
        String page = server.get("op=write&reportlet=entry.cpt");
        // Write view cells carry ids such as A1-0, and the button widget is written as
        // HTML-escaped JSON.
        assertTrue(page, page.contains("<td id=\"A1-0\">Name</td>") && page.contains("widget=\"{&quot;type&quot;:&quot;button&quot;"));
        String id = open("op=write&reportlet=entry.cpt");
        // Returns the SheetPosition 1 written in the template.
        assertEquals("200\n1", server.get("op=write&cmd=sheet_position&sessionID=" + id));
        // Eve has no B3, so the second insert violates NOT NULL. The count of 0 that follows shows
        // Dan's row was not kept either.
        String refused = server.post("op=write&cmd=submit&sessionID=" + id, "cells=" + URLEncoder.encode("[{\"A2\":\"Dan\",\"B2\":\"40\",\"A3\":\"Eve\"}]", "UTF-8"));
        assertTrue(refused, refused.contains("\"success\":false") && refused.contains("NOT NULL"));
        assertEquals(0, count("SELECT COUNT(*) FROM ENTRY"));
        String done = server.post("op=write&cmd=submit&sessionID=" + id, "cells=" + URLEncoder.encode("[{\"A2\":\"Dan\",\"B2\":\"40\",\"A3\":\"Eve\",\"B3\":\"50\"}]", "UTF-8"));
        assertEquals("200\n{\"success\":true}", done);
        // AND binds tighter than OR, so the query counts Dan's row and Eve's row, giving 2.
        assertEquals(2, count("SELECT COUNT(*) FROM ENTRY WHERE NAME = 'Dan' AND AMOUNT = 40 OR NAME = 'Eve' AND AMOUNT = 50"));
    }

    @Test
    public void exportsEachFormatAndRefusesOfflineWriteWithoutLicence() throws Exception {
        String id = open("reportlet=demo/sales.cpt");
        // Each row gives the format parameter, the expected content-type prefix, the file
        // extension and the expected start of the body.
        String[][] formats = {
                {"pdf", "application/pdf", ".pdf", "%PDF-1.4"},
                {"excel", "application/vnd.ms-excel", ".xls", "<!DOCTYPE html>"},
                {"excel&extype=sheet", "application/vnd.ms-excel", ".xls", "<!DOCTYPE html>"},
                {"word", "application/msword", ".doc", "<!DOCTYPE html>"},
                {"svg", "image/svg+xml", ".svg", "<?xml"},
                {"csv", "text/csv", ".csv", "Total,42,42"},
                {"text", "text/plain", ".txt", "[s1]\nTotal\t42\t42"},
                {"image&extype=jpg", "image/jpg", ".jpg", ""},
                {"cpt", "application/octet-stream", ".cpt", "<?xml"},
                {"html", "text/html", ".html", "<!DOCTYPE html>"}};
        for (String[] f : formats) {
            HttpURLConnection c = server.open("op=export&sessionID=" + id + "&format=" + f[0]);
            String answer = ServerTestSupport.read(c);
            // The jpg row expects an empty prefix, so for it only the status is checked.
            assertTrue(f[0] + ": " + answer, answer.startsWith("200\n" + f[3]));
            assertTrue(f[0], c.getContentType().startsWith(f[1]));
            // The file name is sales, optionally followed by an underscore and digits, underscores
            // or dashes, then the extension with its dot escaped in the regex.
            assertTrue(f[0], c.getHeaderField("Content-Disposition").matches("attachment; filename=\"sales(_[0-9_-]+)?\\" + f[2] + "\""));
        }
        // A format on a reportlet request exports directly, without opening a session first.
        assertTrue(server.get("reportlet=demo/sales.cpt&format=csv").startsWith("200\nTotal,42,42"));
        String offline = server.get("op=export&sessionID=" + id + "&format=write_html");
        // Offline write is refused with status 500, naming the unregistered OFFLINE_WRITE
        // function.
        assertTrue(offline, offline.startsWith("500\n") && offline.contains("Unregistered function: OFFLINE_WRITE"));
        // An unknown format and an unknown session both answer 200 with an empty body.
        assertEquals("200\n", server.get("op=export&sessionID=" + id + "&format=nosuch"));
        assertEquals("200\n", server.get("op=export&sessionID=nosuch&format=pdf"));
    }

    @Test
    public void printerOffsetIsSetReadBackAndUsedForPdfPrint() throws Exception {
        String key = "op=set_printer_offset&cptname=demo/sales.cpt&isign=pdf";
        // With no offset saved, both values come back as the string "0".
        assertEquals("200\n{\"offsetX\":\"0\",\"offsetY\":\"0\"}", server.get(key + "&cmd=get_offset"));
        assertEquals("200\n{\"success\":true}", server.get(key + "&cmd=save_offset&offsetX=1.5&offsetY=2"));
        // The saved 1.5 and 2 come back as "1.5" and "2.0", together with the client's ip.
        assertEquals("200\n{\"offsetX\":\"1.5\",\"offsetY\":\"2.0\",\"ip\":\"127.0.0.1\"}", server.get(key + "&cmd=get_offset"));
        String print = server.get("reportlet=demo/sales.cpt&format=pdfprint");
        // The pdfprint page links to the PDF export with isPDFPrint set, the reportlet URL-encoded
        // and each & written as &amp;.
        assertTrue(print, print.contains("?format=pdf&amp;isPDFPrint=true&amp;__embed__=true&amp;reportlet=demo%2Fsales.cpt"));
        String id = open("reportlet=demo/sales.cpt");
        assertTrue(server.get("op=export&sessionID=" + id + "&format=pdf&isPDFPrint=true").startsWith("200\n%PDF"));
        // The PDF print export puts the saved offset on the session as float[]{x, y}, which here
        // is {1.5, 2}.
        assertArrayEquals(new float[]{1.5f, 2f}, (float[]) SessionDealWith.getSessionIDInfor(id).getAttribute("offset"), 0f);
        assertEquals("200\n{\"success\":true}", server.get(key + "&cmd=remove_offset"));
        // After remove_offset, get_offset answers "0" and "0" again.
        assertEquals("200\n{\"offsetX\":\"0\",\"offsetY\":\"0\"}", server.get(key + "&cmd=get_offset"));
    }

    @Test
    public void polySheetIsRefusedWithoutLicence() throws Exception {
        String answer = server.get("reportlet=poly.cpt");
        // The refusal page names the template with its quotes written as HTML entities.
        assertTrue(answer, answer.contains("Reportlet &quot;poly.cpt&quot; could not be opened"));
        // No session id appears on the page, so no session was opened for the refused poly sheet.
        assertFalse(answer, answer.contains("sessionID"));
    }
}
