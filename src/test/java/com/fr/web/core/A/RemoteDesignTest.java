/*
 * Exercises the remote designer's cmds of op fs_remote_design and the design_file_exists cmd of op
 * page, on a server seeded with one connection "demo" and one template at reportlets/demo/a.cpt.
 * Most design cmds need the id that design_sign_in returns, which signIn gets with the admin user.
 * The tests cover sign in and out, the role's connection list, saving templates and plain files,
 * and refusals for a path out of reportlets, an unknown id and missing parameters. Answers are
 * compared as "status\nbody"; a failing cmd answers 500 with "<cmd> error" in its body.
 */
package com.fr.web.core.A;

import com.fr.web.ServerTestSupport;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The remote designer's requests: op fs_remote_design and the designer's cmds of op page.
 */
public class RemoteDesignTest {

    /**
     * Every designer request starts with this; the cmd name is appended right after "cmd=".
     */
    private static final String DESIGN = "op=fs_remote_design&cmd=";
    /**
     * One sheet s1 with a single cell at c 1, r 2 holding "saved"; saveReportWritesTheTemplate
     * looks for these three parts in the written file.
     */
    private static final String TEMPLATE = "<WorkBook><Report name=\"s1\"><C c=\"1\" r=\"2\"><O><![CDATA[saved]]></O></C></Report></WorkBook>";

    /**
     * Shared by all tests, so files saved by one test stay in the same webapp copy for the others.
     */
    private static ServerTestSupport server;

    @BeforeClass
    public static void start() throws Exception {
        server = new ServerTestSupport();
        // Replaces the copied datasource.xml with a single connection, so env_get_role is expected
        // to list exactly ["demo"].
        write(new File(server.webInf(), "resources/datasource.xml"), "<DatasourceManager><ConnectionMap>"
                + "<Connection name=\"demo\" class=\"com.fr.data.impl.JDBCDatabaseConnection\">"
                + "<JDBCDatabaseAttr driver=\"org.hsqldb.jdbcDriver\" url=\"jdbc:hsqldb:mem:design\" user=\"SA\" password=\"\"/>"
                + "</Connection></ConnectionMap></DatasourceManager>");
        // The template that design_filefolder_allow and design_file_exists look for.
        write(new File(server.webInf(), "reportlets/demo/a.cpt"), TEMPLATE);
        server.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    private static void write(File file, String content) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Drops the status line: "200\nabc" gives "abc"; with no newline, indexOf gives -1 and the
     * whole answer is returned.
     */
    private static String body(String answer) {
        return answer.substring(answer.indexOf('\n') + 1);
    }

    /** Signs the root manager in and returns the id the designer sends afterwards. */
    private static String signIn() throws Exception {
        // Any status but 200 fails the calling test here; on 200 the whole body is the id.
        String answer = server.get(DESIGN + "design_sign_in&username=admin&password=123456");
        assertTrue(answer, answer.startsWith("200\n"));
        return body(answer);
    }

    @Test
    public void signInAndOut() throws Exception {
        String id = signIn();
        assertEquals("200\ntrue", server.get(DESIGN + "design_filefolder_allow&report_path=reportlets/demo/a.cpt&current_uid=" + id));
        assertEquals("200\ntrue", server.get(DESIGN + "design_sign_out&id=" + id));
        // After sign out the same id is refused with 500, so sign out ends the id.
        assertTrue(server.get(DESIGN + "design_filefolder_allow&report_path=reportlets/demo/a.cpt&current_uid=" + id).startsWith("500\n"));
        String wrong = server.get(DESIGN + "design_sign_in&username=admin&password=wrong");
        assertTrue(wrong, wrong.startsWith("500\n") && wrong.contains("design_sign_in error"));
        // An unknown cmd is not an error: 200 with an empty body.
        assertEquals("an unknown cmd is not answered", "200\n", server.get(DESIGN + "nosuch"));
    }

    @Test
    public void envGetRoleListsTheConnections() throws Exception {
        // The signed-in id goes in as currentUsername; an unknown name gets an empty array rather
        // than an error.
        assertEquals("200\n[\"demo\"]", server.get(DESIGN + "env_get_role&currentUsername=" + signIn()));
        assertEquals("200\n[]", server.get(DESIGN + "env_get_role&currentUsername=unknown"));
    }

    @Test
    public void designFileExists() throws Exception {
        // file_path includes the reportlets folder and is resolved under WEB-INF.
        assertEquals("200\ntrue", server.get("op=page&cmd=design_file_exists&file_path=reportlets/demo/a.cpt"));
        assertEquals("200\nfalse", server.get("op=page&cmd=design_file_exists&file_path=reportlets/demo/none.cpt"));
    }

    @Test
    public void saveReportWritesTheTemplate() throws Exception {
        String id = signIn();
        // Here report_path omits the reportlets folder: demo/b.cpt lands at
        // WEB-INF/reportlets/demo/b.cpt. Only parts of the saved XML are checked, not the exact
        // text.
        assertEquals("200\n", server.post(DESIGN + "design_save_report&report_path=demo/b.cpt&id=" + id, TEMPLATE, "text/xml"));
        String saved = new String(Files.readAllBytes(new File(server.webInf(), "reportlets/demo/b.cpt").toPath()), StandardCharsets.UTF_8);
        assertTrue(saved, saved.contains("<Report name=\"s1\">") && saved.contains("<C c=\"1\" r=\"2\">") && saved.contains("saved"));
        assertEquals("200\ntrue", server.get("op=page&cmd=design_file_exists&file_path=reportlets/demo/b.cpt"));

        // With design_prefix=reportlets a text/plain body is written as is; the answer is not
        // checked, only the file.
        server.post(DESIGN + "design_save_report&report_path=demo/notes.txt&design_prefix=reportlets&id=" + id, "some notes", "text/plain");
        assertEquals("some notes", new String(Files.readAllBytes(new File(server.webInf(), "reportlets/demo/notes.txt").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void saveReportRefusals() throws Exception {
        String id = signIn();
        // ../web.xml would leave reportlets for WEB-INF/web.xml; the answer must be 500 naming
        // design_save_report.
        String parent = server.post(DESIGN + "design_save_report&report_path=../web.xml&id=" + id, TEMPLATE, "text/xml");
        assertTrue(parent, parent.startsWith("500\n") && parent.contains("design_save_report error"));
        // An unknown id is refused too, and the check below shows c.cpt was not written.
        assertTrue(server.post(DESIGN + "design_save_report&report_path=demo/c.cpt&id=unknown", TEMPLATE, "text/xml").startsWith("500\n"));
        assertFalse(new File(server.webInf(), "reportlets/demo/c.cpt").exists());
    }

    @Test
    public void missingRequiredParameters() throws Exception {
        // design_filefolder_allow without report_path answers 500, while design_file_exists
        // without file_path answers false with 200.
        String noPath = server.get(DESIGN + "design_filefolder_allow&current_uid=" + signIn());
        assertTrue(noPath, noPath.startsWith("500\n") && noPath.contains("design_filefolder_allow error"));
        assertEquals("200\nfalse", server.get("op=page&cmd=design_file_exists"));
    }
}
