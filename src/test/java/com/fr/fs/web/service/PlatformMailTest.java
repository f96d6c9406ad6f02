/*
 * Drives the platform's email service end to end, with a GreenMail SMTP server on a free local
 * port receiving what the service sends. The class setup picks the port, starts GreenMail, writes
 * the mail setting and a one-cell report under WEB-INF, and only then starts the server. It also
 * stores two users (only one with an address), a company role built from a department and a post,
 * and a custom role. Each mail test opens the report for a session id, posts sent_email or
 * deal_email with it, then reads GreenMail's messages to check the subject, the recipient and the
 * MIME parts. Messages pile up in the one GreenMail across tests, so each test picks its message
 * relative to what was already received.
 */
package com.fr.fs.web.service;

import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.Post;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.DepartmentControl;
import com.fr.fs.control.PostControl;
import com.fr.fs.control.UserControl;
import com.fr.json.JSONArray;
import com.fr.web.ServerTestSupport;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import javax.imageio.ImageIO;
import javax.mail.BodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import java.io.File;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Mail from the platform through the service of op "email": the report's mail
 * (sent_email, deal_email) goes through javax.mail to GreenMail on 127.0.0.1, whose address the
 * mail setting holds; the contacts come from the platform's users.
 */
public class PlatformMailTest {

    /**
     * Shared by every test; started in start and stopped in stop.
     */
    private static ServerTestSupport server;
    /**
     * Shared as well, so messages from earlier tests remain in its received list.
     */
    private static GreenMail mail;

    @BeforeClass
    public static void start() throws Exception {
        int port;
        // Port 0 asks the system for any free port; the socket is closed right away so GreenMail
        // can bind that port.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        mail = new GreenMail(new ServerSetup(port, "127.0.0.1", "smtp"));
        mail.start();
        server = new ServerTestSupport();
        // The mail setting points the platform at GreenMail's host and port, with the sender
        // report@localhost.
        write("resources/config.xml", "<ReportServerParameter><EmailManager class=\"com.fr.base.EmailManager\">"
                + "<Attr host=\"127.0.0.1\" port=\"" + port + "\" from=\"report@localhost\" validate=\"false\"/></EmailManager></ReportServerParameter>");
        // A report with one cell holding 42; open() requests it to get a session.
        write("reportlets/sales.cpt", "<WorkBook><Report name=\"sheet1\"><C c=\"0\" r=\"0\"><O>42</O></C></Report></WorkBook>");
        // Both files must exist before start, since the server reads them when it starts.
        server.start();
        // Only Ann gets an address, so the contacts list holds her alone.
        User ann = new User("m_ann", "pw", "Ann", null, true, null, null, null);
        ann.setEmail("ann@localhost");
        assertTrue(UserControl.getInstance().addUser(ann));
        assertTrue(UserControl.getInstance().addUser(new User("m_ben", "pw", "Ben", null, true, null, null, null)));
        Department sales = new Department("Sales", "", -1L);
        DepartmentControl.getInstance().addDepartment(sales);
        Post clerk = new Post("Clerk", "");
        PostControl.getInstance().addPost(clerk);
        // The designer names this company role by department then post, giving the contact
        // "SalesClerk".
        CompanyRoleControl.getInstance().addCompanyRole(new CompanyRole(clerk.getId(), sales.getId(), ""));
        // Added last; the role contacts are expected to end with it.
        CustomRoleControl.getInstance().addCustomRole(new CustomRole("m_auditors", ""));
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
        mail.stop();
    }

    private static void write(String path, String content) throws Exception {
        // Paths are relative to the server's WEB-INF directory.
        File file = new File(server.webInf(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Encodes form values so the JSON and the ${AREA} text reach the server unchanged.
     */
    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    /** The answer's body; fails unless the status is 200. */
    private static String ok(String answer) {
        assertTrue(answer, answer.startsWith("200\n"));
        // The status line "200\n" is four characters, so substring(4) leaves the body; for example
        // "200\n{\"status\":\"success\"}\n" becomes {"status":"success"}.
        return answer.substring(4).trim();
    }

    private static String open() throws Exception {
        // The page answer carries the session id in JSON; the group captures everything up to the
        // next quote.
        Matcher m = Pattern.compile("\"sessionID\":\"([^\"]+)\"").matcher(server.get("op=page&reportlet=sales.cpt"));
        assertTrue(m.find());
        return m.group(1);
    }

    /** The mail's parts: the first is the body with its inline image, then the attachments. */
    private static MimeMultipart parts(MimeMessage message) throws Exception {
        return (MimeMultipart) message.getContent();
    }

    @Test
    public void contactsAreTheStoredUsersWithAnAddressOrTheRoles() throws Exception {
        // Ben has no address and is left out; the text is the real name followed by the username
        // in parentheses.
        assertEquals("[{\"text\":\"Ann(m_ann)\",\"value\":\"ann@localhost\"}]", ok(server.get("op=email&cmd=get_contacts_name")));
        // the roles as the designer names them: department and post, then the custom roles
        String roles = ok(server.get("op=email&cmd=get_contacts_name&isRole=true"));
        // contains finds the company role anywhere in the list, while endsWith requires the custom
        // role to be last.
        assertTrue(roles, roles.contains("{\"text\":\"SalesClerk\",\"value\":\"SalesClerk\"}") && roles.endsWith("{\"text\":\"m_auditors\",\"value\":\"m_auditors\"}]"));
    }

    @Test
    public void sentEmailMailsTheReportsImageWithTheTextsParameters() throws Exception {
        String session = open();
        // The JSON parameter map gives AREA the value north, which replaces ${AREA} in mailText.
        String paras = enc("{\"AREA\":\"north\"}");
        assertEquals("{\"status\":\"success\"}", ok(server.post("op=email&cmd=sent_email&sessionID=" + session,
                "mailTo=ann@localhost&title=Sales&mailText=" + enc("Area ${AREA}") + "&showTplContent=true&paraMap=" + paras)));
        // Waits up to 5000 ms for at least one message to arrive.
        assertTrue(mail.waitForIncomingEmail(5000, 1));
        // Takes the newest message, since another test may already have left mail in GreenMail.
        MimeMessage message = mail.getReceivedMessages()[mail.getReceivedMessages().length - 1];
        assertEquals("Sales", message.getSubject());
        assertEquals("ann@localhost", message.getAllRecipients()[0].toString());
        // The outer multipart's first part is itself multipart: the text, then the inline image.
        MimeMultipart body = (MimeMultipart) parts(message).getBodyPart(0).getContent();
        // With showTplContent=true the substituted text is followed by an img tag that refers to
        // the inline part by cid:preview.
        assertTrue(body.getBodyPart(0).getContent().toString().startsWith("Area north<br/><img src=\"cid:preview\"/>"));
        BodyPart image = body.getBodyPart(1);
        assertTrue(image.getContentType().startsWith("image/png"));
        // ImageIO.read returns null for bytes it cannot decode, so a non-null result shows the
        // part holds a real image.
        assertTrue(ImageIO.read(image.getInputStream()) != null);

        // without a session, or without a receiver
        assertTrue(ok(server.post("op=email&cmd=sent_email&sessionID=nosuch", "mailTo=ann@localhost")).contains("time out"));
        assertEquals("{\"status\":\"error\"}", ok(server.post("op=email&cmd=sent_email&sessionID=" + session, "title=none")));
    }

    @Test
    public void dealEmailMailsTheReportAsAnAttachmentToAStoredContact() throws Exception {
        // The address is taken from the contacts list, so deal_email mails a stored user, here
        // ann@localhost.
        String contact = new JSONArray(ok(server.get("op=email&cmd=get_contacts_name"))).getJSONObject(0).getString("value");
        String session = open();
        // The count before sending gives the index of the new message and the total to wait for.
        int before = mail.getReceivedMessages().length;
        assertEquals("{\"status\":\"success\"}", ok(server.post("op=email&cmd=deal_email&sessionID=" + session,
                "FROM=report@localhost&TO=" + contact + "&SUBJECT=Report&MESSAGE=See&FORMAT=PDF")));
        assertTrue(mail.waitForIncomingEmail(5000, before + 1));
        MimeMessage message = mail.getReceivedMessages()[before];
        assertEquals("Report", message.getSubject());
        assertEquals(contact, message.getAllRecipients()[0].toString());
        // Part 0 is the message body and part 1 the attachment, named after the report with the
        // extension of FORMAT=PDF.
        BodyPart attachment = parts(message).getBodyPart(1);
        assertEquals("sales.pdf", attachment.getFileName());
        // ISO_8859_1 maps each byte to one character, so the PDF's leading %PDF bytes can be
        // checked as text.
        assertTrue(new String(attachment.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1).startsWith("%PDF"));

        // without a receiver the mail is refused; without a session nothing is answered
        assertEquals("{\"status\":\"error\"}", ok(server.post("op=email&cmd=deal_email&sessionID=" + session, "FROM=report@localhost&SUBJECT=Report")));
        // An unknown session gets an empty body here, not a time-out message.
        assertEquals("", ok(server.post("op=email&cmd=deal_email&sessionID=nosuch", "TO=" + contact)));
        // Still only one more than before: neither refused request sent any mail.
        assertEquals(before + 1, mail.getReceivedMessages().length);
    }
}
