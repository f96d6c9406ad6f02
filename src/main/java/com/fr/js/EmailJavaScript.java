package com.fr.js;

import com.fr.base.ConfigManager;
import com.fr.base.EmailManager;
import com.fr.base.TemplateUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.script.NameSpace;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.File;

/**
 * A script that mails from the report page: the receivers, title and text (each may hold
 * ${formula}s) and whether an image of the report goes into the mail.
 */
public class EmailJavaScript extends JavaScriptImpl {

    private String mailTo;
    private String cc;
    private String bcc;
    private String title;
    private String mainText;
    private boolean showTplContent;

    public void setMailTo(String mailTo) {
        this.mailTo = mailTo;
    }

    public void setCC(String cc) {
        this.cc = cc;
    }

    public void setBCC(String bcc) {
        this.bcc = bcc;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMainText(String mainText) {
        this.mainText = mainText;
    }

    /**
     * @return whether an image of the report is shown in the mail
     */
    public boolean isShowTplContent() {
        return showTplContent;
    }

    public void setShowTplContent(boolean showTplContent) {
        this.showTplContent = showTplContent;
    }

    /**
     * Sends the mail through the configured mail server, the ${formula}s computed by the
     * calculator, which also sees the saved name space.
     *
     * @param calculator the calculator of the report's session
     * @param image      the image of the report shown in the mail, may be null
     * @param savedName  the name space saved for the request, may be null
     * @throws Exception when no mail server is set or the mail can't be sent
     */
    public void sentMail(Calculator calculator, File image, NameSpace savedName) throws Exception {
        // The mail settings are looked up on each send, so a changed mail server counts at once.
        EmailManager manager = ConfigManager.getProviderInstance().getEmailManager();
        if (manager == null) {
            throw new Exception("Email Config needed.");
        }
        // The saved name space lets the ${formula}s see the request's values. It is taken off in
        // finally, so a failed send does not leave it on the session's calculator.
        calculator.pushNameSpace(savedName);
        try {
            // The fourth argument is null, and (File) null picks the overload taking a file; no
            // file is attached, only the image goes with the mail.
            manager.send(TemplateUtils.renderTpl(calculator, mailTo), TemplateUtils.renderTpl(calculator, cc),
                    TemplateUtils.renderTpl(calculator, bcc), null, TemplateUtils.renderTpl(calculator, title),
                    TemplateUtils.renderTpl(calculator, mainText), (File) null, image);
        } finally {
            calculator.removeNameSpace(savedName);
        }
    }

    @Override
    protected String getType() {
        // The browser picks how to run the script by this type.
        return "email";
    }

    @Override
    public JSONObject createJSONObject(Repository repo) throws JSONException {
        return super.createJSONObject(repo).put("mailTo", mailTo).put("cc", cc).put("bcc", bcc)
                .put("title", title).put("mainText", mainText).put("showTplContent", showTplContent);
    }

    @Override
    public void readXML(XMLableReader reader) {
        // Attributes come in their own call, before the child elements; a missing one gives false.
        if (reader.isAttr()) {
            showTplContent = reader.getAttrAsBoolean("showTplContent", false);
            return;
        }
        String tagName = reader.getTagName();
        // Tags other than the five below are ignored.
        String value = reader.getElementValue();
        if ("MailTo".equals(tagName)) {
            mailTo = value;
        } else if ("CC".equals(tagName)) {
            cc = value;
        } else if ("BCC".equals(tagName)) {
            bcc = value;
        } else if ("Title".equals(tagName)) {
            title = value;
        } else if ("MainText".equals(tagName)) {
            mainText = value;
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        // The attribute must be written before any child element is started.
        writer.attr("showTplContent", showTplContent);
        writeText(writer, "MailTo", mailTo);
        writeText(writer, "CC", cc);
        writeText(writer, "BCC", bcc);
        writeText(writer, "Title", title);
        writeText(writer, "MainText", mainText);
    }

    private static void writeText(XMLPrintWriter writer, String tag, String text) {
        // A null field gets no element, so reading it back leaves the field unset.
        if (text != null) {
            writer.startTAG(tag).textNode(text).end();
        }
    }
}
