/*
 * Runs schedule tasks end to end against an embedded server whose mail settings point to a
 * GreenMail SMTP server on a free local port. The report sales.cpt is written before the server
 * starts. Tasks are sent as JSON through se_aoutask in the admin's session and fire at times taken
 * from the current clock. Each firing leaves one directory under schedule/<task name> in webInf.
 * Tests poll those directories, or GreenMail's inbox, with await until the work shows up. The
 * session lives in the default CookieHandler, and replacing that handler logs out. Other checks go
 * straight to the DAOs, to EmailNotification and to the com.fr logger.
 */
package com.fr.schedule;

import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.dao.FileEntryDAO;
import com.fr.fs.schedule.ScheduleContextImpl;
import com.fr.fs.schedule.ScheduleLinkOutput;
import com.fr.fs.schedule.ScheduleLinkOutputDAO;
import com.fr.fs.web.platform.entry.FileEntry;
import com.fr.json.JSONObject;
import com.fr.schedule.output.EmailNotification;
import com.fr.web.ServerTestSupport;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;
import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The schedule: tasks made with se_aoutask run on Quartz at their time, write
 * their outputs, mail them, and are restarted by start_manager.
 */
public class ScheduleTest {

    /**
     * Started once in start and stopped in stop; the server reads the mail settings that are
     * written before server.start.
     */
    private static ServerTestSupport server;
    private static GreenMail mail;

    @BeforeClass
    public static void start() throws Exception {
        int port;
        // Binding port 0 has the system pick a free port; the socket is closed again so that
        // GreenMail can listen on that port.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        mail = new GreenMail(new ServerSetup(port, "127.0.0.1", "smtp"));
        mail.start();
        server = new ServerTestSupport();
        // The config and the reportlet are written before server.start so the server finds them
        // when it starts.
        write(new File(server.webInf(), "resources/config.xml"), "<ReportServerParameter><EmailManager class=\"com.fr.base.EmailManager\">"
                + "<Attr host=\"127.0.0.1\" port=\"" + port + "\" from=\"report@localhost\" validate=\"false\"/></EmailManager></ReportServerParameter>");
        write(new File(server.webInf(), "reportlets/sales.cpt"), "<WorkBook><Report name=\"sheet1\"><C c=\"0\" r=\"0\"><O>42</O></C></Report></WorkBook>");
        server.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        // Resets the default cookie handler that the tests replaced.
        CookieHandler.setDefault(null);
        server.stop();
        mail.stop();
    }

    private static void write(File file, String content) throws Exception {
        // Creates missing parent folders first, such as reportlets for sales.cpt.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    private static void loginAsAdmin() throws Exception {
        CookieHandler.setDefault(new CookieManager());
        // Logs in through the mobile login command as a GET with the admin account; the answer
        // must flag isAdmin true.
        assertTrue(server.get("op=fs_mobile_main&cmd=login&fr_username=admin&fr_password=123456").contains("\"isAdmin\":true"));
    }

    /** Sends the task through se_aoutask; the output writes Excel, actionsJSON are its file actions. */
    private static String addTask(String name, String report, String timing, String actionsJSON) throws Exception {
        // Built by joining strings, so the arguments must not contain quotes. timing is inserted
        // as raw JSON members such as "startTime":..., and the output base name is name_out, e.g.
        // daily_out.xls.
        String task = "{\"name\":\"" + name + "\",\"reportletPath\":\"" + report + "\",\"showType\":\"PAGE\"," + timing
                + ",\"scheduledOutput\":{\"baseFileName\":\"" + name + "_out\",\"description\":\"d\",\"isCreateCPRByUsername\":false,"
                + "\"usernames\":\"\",\"isSendEmailByUsername\":false,\"folderEntryId\":0,\"outputFileFormat\":{\"isConvertToExcel\":true},"
                + "\"outputFileActionList\":{" + actionsJSON + "}}}";
        // The JSON is URL-encoded into the taskJason form field.
        return server.post("op=schedule_cluster&cmd=se_aoutask", "taskJason=" + URLEncoder.encode(task, "UTF-8"));
    }

    private static String inSeconds(int seconds) {
        // Multiplying by 1000L keeps the product a long; inSeconds(1) gives "startTime": now+1000.
        return "\"startTime\":" + (System.currentTimeMillis() + seconds * 1000L);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 150 times at 100 ms, about 15 seconds, and stops early once the condition
        // holds; the final assertion fails the test if it never does.
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static File[] firings(String task) {
        // listFiles gives null before the first firing creates the folder, and an empty array
        // stands in for that case.
        File[] dirs = new File(server.webInf(), "schedule/" + task).listFiles();
        return dirs == null ? new File[0] : dirs;
    }

    @Test
    public void cronTaskRunsOncePerFiringAndItsOutputCanBeRenamed() throws Exception {
        loginAsAdmin();
        // Rounds now down to whole seconds and adds 3, so the first firing falls on a second
        // boundary 2 to 3 seconds ahead; e.g. now 10.700 s gives 13.000 s.
        long first = (System.currentTimeMillis() / 1000 + 3) * 1000;
        // The cron fires every second, and an end time of first+1500 leaves room only for firings
        // at first and first+1000, hence two directories.
        String answer = addTask("daily", "sales.cpt", "\"cronExpression\":\"* * * * * ?\",\"startTime\":" + first
                + ",\"endTime\":" + (first + 1500), "");
        assertTrue(answer, answer.startsWith("200\n"));
        JSONObject task = new JSONObject(answer.substring(4));
        assertEquals("daily", task.getString("name"));
        assertTrue(task.getLong("id") >= 0);

        await(() -> firings("daily").length == 2 && Arrays.stream(firings("daily")).allMatch(d -> new File(d, "daily_out.xls").exists()));
        // Waits past the end time so that a third firing, if any, would show up in the checks
        // below.
        Thread.sleep(1500);
        for (File firing : firings("daily")) {
            List<String> files = Arrays.asList(firing.list());
            assertTrue(files.toString(), files.contains("daily_out.cpr") && files.contains("daily_out.xls"));
            // Each firing writes exactly one .cpr file next to its Excel file.
            assertEquals(files.toString(), 1, files.stream().filter(f -> f.endsWith(".cpr")).count());
        }
        assertEquals(2, firings("daily").length);

        long outputId = task.getJSONObject("scheduledOutput").getLong("id");
        // The output is linked to its file entry through ScheduleLinkOutputDAO; the first link's
        // entry is the one renamed.
        long entryId = ((ScheduleLinkOutput) ScheduleLinkOutputDAO.getInstance().findByOutputId(outputId).get(0)).getFileEntryId();
        // The entry id and the new display text are sent as URL-encoded JSON.
        String renamed = server.post("op=schedule_cluster&cmd=se_setfilename",
                "setScheduleFileName=" + URLEncoder.encode("{\"id\":" + entryId + ",\"text\":\"Sales of the day\"}", "UTF-8"));
        assertTrue(renamed, renamed.startsWith("200\n") && renamed.contains("\"text\":\"Sales of the day\""));
        FileEntry entry = FileEntryDAO.getInstance().findByID(entryId);
        assertEquals("Sales of the day", entry.getDisplayName());
        // Only the display name changes; the path still ends in the output's file name.
        assertTrue(entry.getPath(), entry.getPath().endsWith("daily_out.cpr"));

        // An unknown entry id is answered with an error that says the output file cannot be found.
        String missing = server.post("op=schedule_cluster&cmd=se_setfilename",
                "setScheduleFileName=" + URLEncoder.encode("{\"id\":99999,\"text\":\"x\"}", "UTF-8"));
        assertTrue(missing, missing.contains("can not find the output file"));

        // A new cookie manager drops the admin session, so the rename is refused with 403 and the
        // stored name stays as it was.
        CookieHandler.setDefault(new CookieManager());
        assertTrue(server.post("op=schedule_cluster&cmd=se_setfilename",
                "setScheduleFileName=" + URLEncoder.encode("{\"id\":" + entryId + ",\"text\":\"x\"}", "UTF-8")).startsWith("403\n"));
        assertEquals("Sales of the day", FileEntryDAO.getInstance().findByID(entryId).getDisplayName());
    }

    @Test
    public void mailArrivesWithTheExcelFileAttached() throws Exception {
        loginAsAdmin();
        // emailNotification inside the action list mails the outputs to boss@localhost one second
        // from now.
        addTask("mailed", "sales.cpt", inSeconds(1), "\"emailNotification\":{\"toAddress\":\"boss@localhost\",\"ccAddress\":\"\","
                + "\"bccAddress\":\"\",\"subject\":\"Sales\",\"bodyContent\":\"Today's sales\",\"canPreviewAttach\":false}");
        MimeMessage message = mailWithSubject("Sales");
        assertEquals("boss@localhost", message.getAllRecipients()[0].toString());
        List<String> attached = attachments(message);
        // The Excel file is attached but the .cpr is not.
        assertTrue(attached.toString(), attached.contains("mailed_out.xls") && !attached.contains("mailed_out.cpr"));
    }

    @Test
    public void oneMailCarriesTheExcelFilesOfEveryParameterValue() throws Exception {
        loginAsAdmin();
        // The area parameter has two values, so the run makes one Excel file for each value and
        // both go into a single mail.
        addTask("areas", "sales.cpt", inSeconds(1) + ",\"parameters\":[{\"name\":\"area\",\"value\":[\"north\",\"south\"]}]",
                "\"emailNotification\":{\"toAddress\":\"boss@localhost\",\"ccAddress\":\"\",\"bccAddress\":\"\","
                + "\"subject\":\"Areas\",\"bodyContent\":\"Sales by area\",\"canPreviewAttach\":false}");
        List<String> attached = attachments(mailWithSubject("Areas"));
        // Parts without a file name give null, which the filter skips.
        assertEquals(attached.toString(), 2, attached.stream().filter(f -> f != null && f.endsWith(".xls")).count());
    }

    private static MimeMessage mailWithSubject(String subject) throws InterruptedException {
        // Waits until the subject arrives, then searches again, because the inbox holds the mails
        // of every test.
        await(() -> Arrays.stream(mail.getReceivedMessages()).anyMatch(m -> subjectOf(m).equals(subject)));
        return Arrays.stream(mail.getReceivedMessages()).filter(m -> subjectOf(m).equals(subject)).findFirst().get();
    }

    private static String subjectOf(MimeMessage message) {
        try {
            return message.getSubject();
        } catch (Exception e) {
            // Wraps the checked exception of getSubject so the method can be used inside stream
            // lambdas.
            throw new IllegalStateException(e);
        }
    }

    private static List<String> attachments(MimeMessage message) throws Exception {
        // Expects a multipart mail and lists each part's file name in order.
        Multipart parts = (Multipart) message.getContent();
        List<String> attached = new ArrayList<String>();
        for (int i = 0; i < parts.getCount(); i++) {
            attached.add(parts.getBodyPart(i).getFileName());
        }
        return attached;
    }

    @Test
    public void mailToARoleGoesToEachOfItsUsersEvenWhenOneAddressEndsAnother() throws Exception {
        CustomRole team = new CustomRole("team", "");
        assertTrue(CustomRoleControl.getInstance().addCustomRole(team));
        // the users come sorted by name: r1, whose address holds r2's, comes first
        for (String[] nameAndAddress : new String[][]{{"r1", "jann@localhost"}, {"r2", "ann@localhost"}}) {
            User user = new User(nameAndAddress[0], "pw", nameAndAddress[0], null, true, null, null, null);
            user.setEmail(nameAndAddress[1]);
            assertTrue(UserControl.getInstance().addUser(user));
            assertTrue(UserControl.getInstance().addSRole(user.getId(), team.getId()));
        }
        // The first argument joins 2_ with the role id; getNeedMailUser gives the addresses of the
        // role's users, comma separated in name order.
        assertEquals("jann@localhost,ann@localhost",
                new EmailNotification("2_" + team.getId(), "", "", "Sales", "", false, true).getNeedMailUser());
    }

    @Test
    public void aoutaskIsRefusedWithoutLoginAndStartManagerStartsTheStoredTasks() throws Exception {
        CookieHandler.setDefault(new CookieManager());
        // Without a session se_aoutask is refused, and no firing directory appears for this task,
        // as the last line checks.
        assertTrue(addTask("refused", "sales.cpt", inSeconds(1), "").startsWith("403\n"));

        loginAsAdmin();
        // Starting in 3 seconds leaves time to release the context and restart it before the task
        // is due.
        assertTrue(addTask("restarted", "sales.cpt", inSeconds(3), "").startsWith("200\n"));
        // After the schedule context is released, the stored task fires only if start_manager,
        // whose body is true, starts it again.
        ScheduleContextImpl.release();
        assertEquals("200\ntrue", server.get("op=schedule_cluster&cmd=start_manager"));
        await(() -> firings("restarted").length == 1 && new File(firings("restarted")[0], "restarted_out.xls").exists());
        assertEquals(0, firings("refused").length);
    }

    @Test
    public void taskOfMissingReportLogsItsFailureAndWritesNoOutput() throws Exception {
        List<String> logged = new ArrayList<String>();
        // Collects the messages of every record that reaches the com.fr logger, for await to look
        // through.
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                logged.add(record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        };
        // Records from child loggers under com.fr reach this handler; the finally removes it so
        // later tests are not affected.
        Logger.getLogger("com.fr").addHandler(handler);
        try {
            loginAsAdmin();
            assertTrue(addTask("lost", "nosuch.cpt", inSeconds(1), "").startsWith("200\n"));
            await(() -> logged.contains("[Schedule] Not found reportlet: nosuch.cpt"));
        } finally {
            Logger.getLogger("com.fr").removeHandler(handler);
        }
        // The failed firing still creates its directory, but nothing is written into it.
        assertEquals(1, firings("lost").length);
        assertEquals(0, firings("lost")[0].list().length);
    }
}
