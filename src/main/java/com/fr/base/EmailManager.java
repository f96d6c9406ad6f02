package com.fr.base;

import com.fr.fs.base.entity.User;
import com.fr.fs.control.UserControl;
import com.fr.general.FRLogger;
import com.fr.json.JSONArray;
import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

/**
 * The mail server the report server sends mail through, and the mail addresses of the platform's
 * users.
 */
public class EmailManager implements XMLable, Serializable {

    private static final String PREVIEW_CONTENT_ID = "preview";

    private String mailHost = "";
    private int mailPort = 25;
    private String user = "";
    private String password = "";
    private String fromEmailAddress = "";
    private boolean needValidate = true;
    private boolean useSSL = false;

    public EmailManager() {
    }

    public String getMailHost() {
        return mailHost;
    }

    public void setMailHost(String mailHost) {
        this.mailHost = mailHost;
    }

    public int getMailPort() {
        return mailPort;
    }

    public void setMailPort(int mailPort) {
        this.mailPort = mailPort;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * @return the sender's address used when a mail names none
     */
    public String getFromEmailAddress() {
        return fromEmailAddress;
    }

    public void setFromEmailAddress(String fromEmailAddress) {
        this.fromEmailAddress = fromEmailAddress;
    }

    /**
     * @return whether the server asks for user and password
     */
    public boolean isNeedValidate() {
        return needValidate;
    }

    public void setNeedValidate(boolean needValidate) {
        this.needValidate = needValidate;
    }

    public boolean isUseSSL() {
        return useSSL;
    }

    public void setUseSSL(boolean useSSL) {
        this.useSSL = useSSL;
    }

    /**
     * @param showRealName whether each user shows as "real name(user name)" rather than the user name
     * @return a JSON object {text, value} for each platform user with a mail address, value being the address
     */
    public JSONArray getAllMailUsers(boolean showRealName) throws Exception {
        // Unlike the other user lookups here, this passes failures on to the caller.
        return UserControl.getInstance().getAllMailUser(showRealName);
    }

    /**
     * @return user name to mail address of each platform user with an address; empty when the
     * users can't be read
     */
    public Map<String, String> getAllUsersMap() {
        Map<String, String> users = new LinkedHashMap<String, String>();
        try {
            List all = UserControl.getInstance().findAllUser();
            for (Object o : all) {
                User u = (User) o;
                if (StringUtils.isNotBlank(u.getEmail())) {
                    users.put(u.getUsername(), u.getEmail());
                }
            }
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
        return users;
    }

    /**
     * @return the mail address of the platform user, null when the user or the address is unknown
     */
    public String getAddress(String username) {
        if (StringUtils.isBlank(username)) {
            return null;
        }
        try {
            User u = UserControl.getInstance().getByUserName(username);
            return u == null ? null : u.getEmail();
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Sends a mail with one attachment and an image shown in the body.
     *
     * @param to       addresses, separated by ',' or ';'
     * @param cc       copy addresses, may be empty
     * @param bcc      blind copy addresses, may be empty
     * @param from     sender, null or empty for the configured sender
     * @param content  body, as HTML
     * @param attach   file attached, may be null
     * @param image    image shown below the body, may be null
     */
    public void send(String to, String cc, String bcc, String from, String subject, String content,
                     File attach, File image) throws MessagingException {
        List<File> files = new ArrayList<File>();
        if (attach != null) {
            files.add(attach);
        }
        sendMail(to, cc, bcc, from, subject, content, files, image);
    }

    /**
     * Sends a mail with several attachments and an image shown in the body; see the one-file form.
     */
    public void send(String to, String cc, String bcc, String from, String subject, String content,
                     File[] attaches, File image) throws MessagingException {
        List<File> files = new ArrayList<File>();
        if (attaches != null) {
            for (File f : attaches) {
                if (f != null) {
                    files.add(f);
                }
            }
        }
        sendMail(to, cc, bcc, from, subject, content, files, image);
    }

    private void sendMail(String to, String cc, String bcc, String from, String subject, String content,
                          List<File> files, File image) throws MessagingException {
        Address[] toAddresses = parseAddresses(to);
        // These checks fail before any connection is made. A mail needs at least one TO address
        // and a host.
        if (toAddresses.length == 0) {
            throw new MessagingException("No recipient address.");
        }
        if (StringUtils.isBlank(mailHost)) {
            throw new MessagingException("No mail server is set.");
        }
        // The sender is the given address first, then the configured sender, then the login user.
        String sender = StringUtils.isNotBlank(from) ? from
                : (StringUtils.isNotBlank(fromEmailAddress) ? fromEmailAddress : user);
        MimeMessage message = new MimeMessage(createSession());
        if (StringUtils.isNotBlank(sender)) {
            // With all three blank, no From header is set here.
            message.setFrom(new InternetAddress(sender.trim()));
        }
        message.setRecipients(Message.RecipientType.TO, toAddresses);
        message.setRecipients(Message.RecipientType.CC, parseAddresses(cc));
        message.setRecipients(Message.RecipientType.BCC, parseAddresses(bcc));
        // The subject is encoded as UTF-8, so it may hold non-ASCII text.
        message.setSubject(subject == null ? "" : subject, "UTF-8");
        message.setSentDate(new Date());

        // The related part holds the HTML and the inline image that the HTML refers to by content
        // ID.
        MimeMultipart related = new MimeMultipart("related");
        MimeBodyPart body = new MimeBodyPart();
        String html = content == null ? "" : content;
        if (image != null) {
            // The cid here must match the Content-ID below without its angle brackets, or the
            // image does not show in the body.
            html += "<br/><img src=\"cid:" + PREVIEW_CONTENT_ID + "\"/>";
        }
        body.setContent(html, "text/html;charset=UTF-8");
        related.addBodyPart(body);
        if (image != null) {
            MimeBodyPart imagePart = new MimeBodyPart();
            imagePart.setDataHandler(new DataHandler(new FileDataSource(image)));
            imagePart.setContentID("<" + PREVIEW_CONTENT_ID + ">");
            imagePart.setDisposition(MimeBodyPart.INLINE);
            related.addBodyPart(imagePart);
        }

        // The mixed part holds the body first, then each file as an attachment.
        MimeMultipart mixed = new MimeMultipart("mixed");
        MimeBodyPart relatedPart = new MimeBodyPart();
        relatedPart.setContent(related);
        mixed.addBodyPart(relatedPart);
        for (File file : files) {
            MimeBodyPart filePart = new MimeBodyPart();
            filePart.setDataHandler(new DataHandler(new FileDataSource(file)));
            try {
                // B-encoding keeps non-ASCII file names intact. If UTF-8 is refused, the raw name
                // is used.
                filePart.setFileName(MimeUtility.encodeText(file.getName(), "UTF-8", "B"));
            } catch (UnsupportedEncodingException e) {
                filePart.setFileName(file.getName());
            }
            mixed.addBodyPart(filePart);
        }
        message.setContent(mixed);
        // saveChanges sets the MIME headers from the parts before the mail is sent.
        message.saveChanges();
        Transport.send(message);
    }

    private Session createSession() {
        Properties props = new Properties();
        props.put("mail.transport.protocol", "smtp");
        props.put("mail.smtp.host", mailHost);
        props.put("mail.smtp.port", String.valueOf(mailPort));
        // The auth flag follows needValidate. An Authenticator is supplied only when validation is
        // needed.
        props.put("mail.smtp.auth", String.valueOf(needValidate));
        if (useSSL) {
            props.put("mail.smtp.ssl.enable", "true");
        }
        if (!needValidate) {
            return Session.getInstance(props);
        }
        // The current user and password are copied, so this session keeps them even if the setters
        // run later.
        final String authUser = user;
        final String authPassword = password;
        return Session.getInstance(props, new Authenticator() {
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(authUser, authPassword);
            }
        });
    }

    private static Address[] parseAddresses(String addresses) throws AddressException {
        if (StringUtils.isBlank(addresses)) {
            return new Address[0];
        }
        List<Address> list = new ArrayList<Address>();
        for (String one : Arrays.asList(addresses.split("[,;]"))) {
            if (StringUtils.isNotBlank(one)) {
                // A malformed address throws AddressException, and the whole mail is not sent.
                list.add(new InternetAddress(one.trim()));
            }
        }
        return list.toArray(new Address[list.size()]);
    }

    /**
     * Reads the Attr element: host, port, user, password (encoded), from, validate and ssl.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Attr".equals(reader.getTagName())) {
            mailHost = reader.getAttrAsString("host", "");
            mailPort = reader.getAttrAsInt("port", 25);
            user = reader.getAttrAsString("user", "");
            String coded = reader.getAttrAsString("password", "");
            // The password is kept decoded in memory and encoded in the file; an empty one is
            // neither decoded nor encoded.
            password = StringUtils.isEmpty(coded) ? "" : CodeUtils.passwordDecode(coded);
            fromEmailAddress = reader.getAttrAsString("from", "");
            needValidate = reader.getAttrAsBoolean("validate", true);
            useSSL = reader.getAttrAsBoolean("ssl", false);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // The attribute names must match the ones readXML reads.
        writer.startTAG("Attr").attr("host", mailHost).attr("port", mailPort).attr("user", user)
                .attr("password", StringUtils.isEmpty(password) ? "" : CodeUtils.passwordEncode(password))
                .attr("from", fromEmailAddress).attr("validate", needValidate).attr("ssl", useSSL).end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
