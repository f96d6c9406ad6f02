/*
 * Drives report cmds of op page, op write and op report_process on a server seeded with two
 * templates: plain.cpt, with the text hello and a formula =p in column 1, and outside.cpt, whose
 * web write attributes set a sheet position of 1. Cmds on an opened report need its session id,
 * which open finds by comparing SessionDealWith's sessions before and after the request. Other
 * tests use ProcessManager's data session directly to store a process log, and an in-memory HSQLDB
 * database in the same JVM to define a stored procedure for list_sp.
 */
package com.fr.web.core.cmd;

import com.fr.web.ServerTestSupport;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.fr.data.dao.DataAccessObjectSession;
import com.fr.form.ui.ToolBarButton;
import com.fr.json.JSONObject;
import com.fr.web.core.process.button.AddNote;
import com.fr.web.core.process.reportprocess.ProcessConstant;
import com.fr.web.core.process.reportprocess.ProcessLog;
import com.fr.web.core.process.reportprocess.ProcessManager;

import java.io.File;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The cmds of the report pages, through the page and write services.
 */
public class WebCommandsTest {

    /**
     * Shared by all tests; sessions opened by one test stay open for the others.
     */
    private static ServerTestSupport server;

    @BeforeClass
    public static void start() throws Exception {
        server = new ServerTestSupport();
        // The cell at c 1, r 0 evaluates parameter p, so refreshWriteData sees "7" there when the
        // report is opened with p=7.
        write("reportlets/demo/plain.cpt", "<WorkBook><Report name=\"s1\"><C c=\"0\" r=\"0\"><O><![CDATA[hello]]></O></C>"
                + "<C c=\"1\" r=\"0\"><O t=\"Formula\"><Attributes><![CDATA[=p]]></Attributes></O></C></Report></WorkBook>");
        // The inner WebWrite sets SheetPosition 1, so sheet_position answers 1 here and 3 for
        // plain.cpt, which sets none.
        write("reportlets/demo/outside.cpt", "<WorkBook><ReportWebAttr><WebWrite><WebWrite SheetPosition=\"1\"/></WebWrite></ReportWebAttr>"
                + "<Report name=\"s1\"/></WorkBook>");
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

    /** Opens the report with the query and returns its new session id. */
    private static String open(String query) throws Exception {
        // Snapshot of the ids open before the request; sessions from earlier tests remain, so the
        // new one is found by difference, not by count.
        Set<String> before = new HashSet<String>();
        for (SessionIDInfor s : SessionDealWith.getAllSession()) {
            before.add(s.getSessionID());
        }
        String opened = server.get(query);
        assertTrue(opened, opened.startsWith("200\n"));
        for (SessionIDInfor s : SessionDealWith.getAllSession()) {
            if (!before.contains(s.getSessionID())) {
                return s.getSessionID();
            }
        }
        // Reached when the request opened no new session.
        throw new AssertionError("no session opened by " + query);
    }

    @Test
    public void sheetPosition() throws Exception {
        assertEquals("200\n3", server.get("op=write&cmd=sheet_position&sessionID=" + open("op=write&reportlet=demo/plain.cpt")));
        assertEquals("200\n1", server.get("op=write&cmd=sheet_position&sessionID=" + open("op=write&reportlet=demo/outside.cpt")));
    }

    @Test
    public void refreshWriteData() throws Exception {
        // The answer lists only the formula cell, col 1 row 0, with its value as the string "7".
        String answer = server.get("op=write&cmd=refresh_w_data&sessionID=" + open("op=write&reportlet=demo/plain.cpt&p=7"));
        assertEquals("200\n{\"success\":true,\"array\":[{\"col\":1,\"row\":0,\"cv\":\"7\"}]}", answer);
    }

    @Test
    public void previewPageInit() throws Exception {
        // A query with no op opens the preview; pw_init_page then returns the page containing
        // hello, and an unknown session gets 200 with an empty body.
        String page = server.get("op=page&cmd=pw_init_page&sessionID=" + open("reportlet=demo/plain.cpt"));
        assertTrue(page, page.startsWith("200\n") && page.contains("hello"));
        assertEquals("an unknown session gets no page", "200\n", server.get("op=page&cmd=pw_init_page&sessionID=none"));
    }

    @Test
    public void processLogIsKeptAndRemoved() throws Exception {
        DataAccessObjectSession session = ProcessManager.createSession();
        // save returns the generated id, used below for load, getOperations and remove_log.
        long id = session.save(new ProcessLog("admin", "approval", "task 1", "reported"));
        JSONObject read = ((ProcessLog) session.load(ProcessLog.class, id)).createJSONObject();
        session.closeSession();
        assertEquals("admin", read.getString(ProcessLog.OPERATOR_NAME));
        assertEquals("approval", read.getString(ProcessLog.PROCESS_NAME));
        assertEquals("reported", read.getString(ProcessLog.MESSAGE));
        ToolBarButton[] buttons = ProcessConstant.getOperations(id);
        // For this log, getOperations gives an AddNote at WRITE_NOTE and nothing at TASK_REPORT.
        assertTrue(buttons[ProcessConstant.WRITE_NOTE] instanceof AddNote && buttons[ProcessConstant.TASK_REPORT] == null);

        // remove_log through op write answers "{}", and a fresh session then loads null for the
        // id; a non-numeric logId through op report_process gets an error JSON with 200.
        assertEquals("200\n{}", server.get("op=write&cmd=remove_log&logId=" + id));
        session = ProcessManager.createSession();
        assertNull(session.load(ProcessLog.class, id));
        session.closeSession();
        assertEquals("200\n{\"error\":\"failed to delete\"}", server.get("op=report_process&cmd=remove_log&logId=x"));
    }

    @Test
    public void listStoredProcedureResults() throws Exception {
        // The server runs in this JVM, so the table and procedure made here are seen through the
        // same mem URL; c stays open until the test ends.
        Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:procs", "SA", "");
        Statement st = c.createStatement();
        st.execute("CREATE TABLE T(ID INT, NAME VARCHAR(20), NOTE CLOB)");
        st.execute("INSERT INTO T VALUES (1, 'one', 'first'), (2, 'two', 'second'), (3, 'three', 'third')");
        // Returns the rows with ID >= MINID in ID order; with MINID 2 that is two and three, not
        // one.
        st.execute("CREATE PROCEDURE FROM_ID(IN MINID INT) READS SQL DATA DYNAMIC RESULT SETS 1 BEGIN ATOMIC "
                + "DECLARE R CURSOR WITH RETURN FOR SELECT * FROM T WHERE ID >= MINID ORDER BY ID; OPEN R; END");
        String procedure = "<StoreProcedure><Connection class=\"com.fr.data.impl.JDBCDatabaseConnection\">"
                + "<JDBCDatabaseAttr driver=\"org.hsqldb.jdbcDriver\" url=\"jdbc:hsqldb:mem:procs\" user=\"SA\" password=\"\"/>"
                + "</Connection><Query>{call FROM_ID(?)}</Query>"
                + "<Parameters><Parameter><Attributes name=\"MINID\" type=\"4\"/></Parameter></Parameters></StoreProcedure>";
        // pars binds MINID to 2 and the XML body describes the call; the answer is an XML
        // TableDataList that includes the CLOB text "second".
        String answer = server.post("op=page&cmd=list_sp&pars=" + URLEncoder.encode("{\"MINID\":2}", "UTF-8"), procedure, "text/xml");
        assertTrue(answer, answer.startsWith("200\n<?xml") && answer.contains("<TableDataList")
                && answer.contains("<O>two</O>") && answer.contains("<O>three</O>") && !answer.contains("<O>one</O>")
                && answer.contains("second"));
        c.close();
    }

    @Test
    public void withoutLicence() throws Exception {
        // read_by_json fails with 500 on the unregistered function MOBILE_SHOW, while info answers
        // 200 with empty app, project and company fields and the JVM's java version.
        String json = server.get("op=page&cmd=read_by_json&sessionID=" + open("reportlet=demo/plain.cpt"));
        assertTrue(json, json.startsWith("500\n") && json.contains("Unregistered function: MOBILE_SHOW"));
        String info = server.get("op=page&cmd=info");
        assertTrue(info, info.startsWith("200\n") && info.contains("app=;project=;company=;mac=null | ")
                && info.contains("java=" + System.getProperty("java.version")));
    }

    @Test
    public void missingRequiredParameters() throws Exception {
        // remove_log without logId answers an error JSON with 200; refresh_w_data without
        // sessionID answers 200 with an HTML-escaped time-out message for "null"; op page with no
        // cmd answers 404.
        assertEquals("200\n{\"error\":\"no log id\"}", server.get("op=page&cmd=remove_log"));
        String noSession = server.get("op=write&cmd=refresh_w_data");
        assertTrue(noSession, noSession.startsWith("200\n") && noSession.contains("SessionID: &quot;null&quot; time out."));
        assertTrue(server.get("op=page").startsWith("404\n"));
    }
}
