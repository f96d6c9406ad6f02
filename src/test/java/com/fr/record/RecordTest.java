/*
 * Tests the record side of one running server. DBRecordManager writes each kind of record into the
 * environment's log database, and rows reads them back with plain SQL. The function recorder
 * counts function uses in memory and flushes them as one JSON row. The performance reader reads
 * report records from a file, and the session utilities list image memory taken from the image
 * cache. Every test shares the server and the log database, so most queries filter by template
 * name to see only their own rows.
 */
package com.fr.record;

import com.fr.base.FRContext;
import com.fr.general.DeclareRecordType;
import com.fr.general.ExecuteInfo;
import com.fr.general.FRLogManager;
import com.fr.general.IOUtils;
import com.fr.general.LogDuration;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.log.LogUtils;
import com.fr.performance.dao.PerformanceReaderManager;
import com.fr.performance.info.ReportPerformanceInfo;
import com.fr.performance.utils.SessionIDInfoUtils;
import com.fr.plugin.ExtraClassManager;
import com.fr.stable.ReportFunctionProcessor;
import com.fr.stable.fun.FunctionProcessor;
import com.fr.web.ServerTestSupport;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Records: the log database of the environment and the records written into it, and
 * the performance records and session information read back.
 */
public class RecordTest {

    /**
     * Started once for the class; the log database it uses lives under the environment path.
     */
    private static ServerTestSupport server;

    @BeforeClass
    public static void start() throws Exception {
        server = new ServerTestSupport();
        server.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    /**
     * The rows of the log database's query, their columns joined by "|".
     */
    private static List<String> rows(String sql) throws Exception {
        List<String> rows = new ArrayList<String>();
        // Each call opens its own connection from DBRecordManager's database. Try-with-resources
        // closes the connection, statement and result set even if the query fails.
        try (Connection c = DBRecordManager.getDB().createConnection(); Statement s = c.createStatement();
             ResultSet rs = s.executeQuery(sql)) {
            while (rs.next()) {
                StringBuilder row = new StringBuilder();
                // JDBC columns start at 1. A null value is appended as "null", which is why
                // expected strings such as task1|2|sent|null|mail contain it.
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    row.append(i == 1 ? "" : "|").append(rs.getObject(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    @Test
    public void theRecordDatabaseStoresEachKindOfRecord() throws Exception {
        DBRecordManager records = new DBRecordManager();
        // Declares the session whose ip, user, role and browser are added to records written until
        // closeSession. The fr_fsrecord, fr_exerecord and fr_ptrecord rows show those values.
        FRLogManager.declareSession(new LogDuration("127.0.0.1", "anna", "sales", "firefox"));
        try {
            // The arguments are stored in this order: template name, type, server info, message
            // and trace.
            records.recordErrorInfo("a.cpt", (short) 1, "server", "boom", "trace");
            records.recordScheduleInfo("task1", (short) 2, "server", "sent", null, "mail");
            records.recordFSInfo("login", "server", "anna logged in");
            // The row comes back with type 1 for EXPORT_TYPE_PDF, plus the ExecuteInfo's parameter
            // JSON, time 12 and SQL.
            records.recordExecuteInfo("b.cpt", DeclareRecordType.EXPORT_TYPE_PDF, new ExecuteInfo("{\"p\":1}", 12, "SELECT 1"));
            // Stored with type 3 for EXPORT_TYPE_EXCEL_PAGE. The 5 lands in the time column and
            // "excel" in the sql column.
            records.recordExportInfo("c.cpt", "{}", DeclareRecordType.EXPORT_TYPE_EXCEL_PAGE, 5, "excel");
            // Written through LogUtils rather than the manager, yet the row still carries anna, so
            // it belongs to the declared session. The parameter map is stored as JSON, {"p":2},
            // with type 20.
            LogUtils.recordPrintInfo("d.cpt", Collections.singletonMap("p", 2), DeclareRecordType.PRINT_TYPE_PDF, null);
        } finally {
            // Closing in finally keeps a failed record call from leaving the session declared for
            // later tests.
            FRLogManager.closeSession();
        }
        // isOK reports the database as usable, and the files sit in a logdb directory under the
        // environment path.
        assertTrue(records.isOK());
        assertTrue(new File(FRContext.getCurrentEnv().getPath(), "logdb").isDirectory());
        assertEquals(Arrays.asList("a.cpt|1|server|boom|trace"), rows("SELECT tname, type, sinfo, msg, trace FROM fr_errrecord WHERE tname = 'a.cpt'"));
        // The null fifth argument comes back as a null trace, and the last argument, "mail", as
        // cmd.
        assertEquals(Arrays.asList("task1|2|sent|null|mail"), rows("SELECT tname, type, msg, trace, cmd FROM fr_schedulerecord WHERE tname = 'task1'"));
        assertEquals(Arrays.asList("login|anna logged in|127.0.0.1|anna"), rows("SELECT tname, msg, ip, username FROM fr_fsrecord WHERE tname = 'login'"));
        assertEquals(Arrays.asList("b.cpt|1|{\"p\":1}|12|SELECT 1|anna|sales|firefox"),
                rows("SELECT tname, type, param, time, sql, username, userrole, browser FROM fr_exerecord WHERE tname = 'b.cpt'"));
        assertEquals(Arrays.asList("c.cpt|3|5|excel"), rows("SELECT tname, type, time, sql FROM fr_exprecord WHERE tname = 'c.cpt'"));
        assertEquals(Arrays.asList("d.cpt|20|{\"p\":2}|anna"), rows("SELECT tname, type, param, username FROM fr_ptrecord WHERE tname = 'd.cpt'"));
    }

    @Test
    public void recordsWithoutTemplateNameAreSkippedAndLongMessagesCut() throws Exception {
        DBRecordManager records = new DBRecordManager();
        // A name of one space and an empty name are both skipped, so neither table gets a row
        // whose name is blank.
        records.recordPrintInfo(" ", "{}", DeclareRecordType.PRINT_TYPE_PDF);
        records.recordExecuteInfo("", DeclareRecordType.EXPORT_TYPE_PDF, new ExecuteInfo(null, 1, null));
        char[] longText = new char[2000];
        Arrays.fill(longText, 'x');
        // The error message is 2000 characters long, with no server info and no trace.
        records.recordErrorInfo("long.cpt", (short) 3, null, new String(longText), null);
        assertEquals(Arrays.asList(), rows("SELECT tname FROM fr_ptrecord WHERE TRIM(tname) = ''"));
        assertEquals(Arrays.asList(), rows("SELECT tname FROM fr_exerecord WHERE tname = ''"));
        // The 2000-character message is stored cut to 1022 characters, and the null trace stays
        // null.
        assertEquals(Arrays.asList("1022|null"), rows("SELECT LENGTH(msg), trace FROM fr_errrecord WHERE tname = 'long.cpt'"));
    }

    @Test
    public void functionUsesAreRecordedWhenFlushed() throws Exception {
        FunctionProcessor processor = ExtraClassManager.getInstance().getFunctionProcessor();
        // The function processor registered with ExtraClassManager has to be the recorder, or the
        // cast below fails.
        assertTrue(processor instanceof FunctionRecorderManager);
        FunctionRecorderManager recorder = (FunctionRecorderManager) processor;
        recorder.init(); // the singleton may have been made under an earlier test's environment
        // Two uses of SCHEDULE and one of MULTI_PRIVILEGE, counted in memory until recordIntoDB
        // runs.
        processor.recordFunction(ReportFunctionProcessor.SCHEDULE);
        processor.recordFunction(ReportFunctionProcessor.SCHEDULE);
        processor.recordFunction(ReportFunctionProcessor.MULTI_PRIVILEGE);
        // Flushing writes a single row and clears the in-memory counts, so isEmpty holds
        // afterwards.
        recorder.recordIntoDB();
        assertTrue(recorder.isEmpty());
        List<String> stored = rows("SELECT func FROM fr_functionrecord");
        assertEquals(1, stored.size());
        // The stored row is a JSON object keyed by each function's id as a string, with the use
        // count as its value.
        JSONObject counts = new JSONObject(stored.get(0));
        assertEquals(2, counts.getInt(String.valueOf(ReportFunctionProcessor.SCHEDULE.getId())));
        assertEquals(1, counts.getInt(String.valueOf(ReportFunctionProcessor.MULTI_PRIVILEGE.getId())));
    }

    @Test
    public void performanceRecordsAndCachedImagesAreReadBack() throws Exception {
        File saved = new File(FRContext.getCurrentEnv().getPath(), "performance/report.info");
        // Read before the file exists, the result is an empty list rather than an error.
        assertEquals("no record file: nothing to read", 0, PerformanceReaderManager.getAllReportInfo().size());
        saved.getParentFile().mkdirs();
        // One JSON record per line. The line "not a record" is skipped, so two of the three lines
        // are read.
        Files.write(saved.toPath(), ("{\"id\":1,\"name\":\"a.cpt\",\"time\":40,\"memory\":1024}\nnot a record\n"
                + "{\"id\":2,\"name\":\"b.cpt\",\"time\":7,\"memory\":2048}\n").getBytes(StandardCharsets.UTF_8));
        List<ReportPerformanceInfo> all = PerformanceReaderManager.getAllReportInfo();
        assertEquals(2, all.size());
        // Looks a record up by its id field, not by its position; toString shows id, name, time in
        // ms and memory in bytes.
        assertEquals("ReportPerformanceInfo[2, b.cpt, 7 ms, 2048 bytes]", PerformanceReaderManager.getInfoById(2).toString());
        // With arguments 1 and 5, the list holds only the second record, all.get(1).
        assertEquals(Arrays.asList(all.get(1)), PerformanceReaderManager.getReportInfoList(1, 5));

        File big = File.createTempFile("big", ".png");
        File small = File.createTempFile("small", ".png");
        // A 200 by 100 ARGB image is 20000 pixels at 4 bytes each, which is the 80000 bytes the
        // listing is expected to show. The 10 by 10 image comes to 400 bytes.
        ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_ARGB), "png", big);
        ImageIO.write(new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB), "png", small);
        // Reading through the cache is what puts both images into the current report info.
        IOUtils.readImageWithCache(big.getAbsolutePath());
        IOUtils.readImageWithCache(small.getAbsolutePath());
        JSONArray images = (JSONArray) SessionIDInfoUtils.getCurrentReportInfo().createJSON().get("image");
        List<String> listed = new ArrayList<String>();
        for (int i = 0; i < images.length(); i++) {
            // Each image is listed as its path and its memory joined by a space, matching the
            // strings checked below.
            listed.add(images.getJSONObject(i).getString("path") + " " + images.getJSONObject(i).getLong("memory"));
        }
        assertTrue(listed.toString(), listed.contains(big.getAbsolutePath() + " 80000"));
        assertFalse("small images only count in the dropped \"other\" entry", listed.toString().contains(small.getName()));
        // The complete and operating session counts add up to the count of all sessions.
        assertEquals(SessionIDInfoUtils.getAllSessionInfo().size(), SessionIDInfoUtils.getAllCompleteSessionInfo().size()
                + SessionIDInfoUtils.getOperatingSessionInfo().size());
    }
}
