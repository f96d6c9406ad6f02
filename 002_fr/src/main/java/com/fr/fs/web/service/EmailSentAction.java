/*
 * Handles sent_email, the mail request issued from report JavaScript. It builds an EmailJavaScript
 * from a mailXML parameter or from separate fields, and prepares a calculator with the session
 * parameters and an optional paraMap JSON. It then optionally exports the report as a PNG and
 * sends the mail. The result goes back as a JSON status line, except on mobile devices, where a
 * send error is rethrown.
 */
package com.fr.fs.web.service;

import com.fr.base.FRContext;
import com.fr.base.ParameterMapNameSpace;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.js.EmailJavaScript;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.script.NameSpace;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * javascript 调用的邮件发送.
 */
public class EmailSentAction extends AbstractEmailActionTools implements ActionCMD {

    @Override
    public String getCMD() {
        return "sent_email";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
    	SessionIDInfor sessionIDInfor = SessionDealWith.getSessionIDInfor(sessionID);

        //获得session后才可以操作，否则通知session超时。
        if (sessionIDInfor == null) {
        	// A missing session goes to the error handler with a timeout message instead of a
        	// status line.
        	ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
        	return;
        }

        EmailJavaScript emailJavaScript = getEJSInrepo(req);

        Calculator calculator = sessionIDInfor.createSessionCalculator(req, res);
        // Captured before the namespaces below are pushed, then handed to sentMail together with
        // the calculator.
        NameSpace savedName = (NameSpace) Calculator.getSavedSessionNameSpace();
        //把所有session attributes加进去
        calculator.pushNameSpace(ParameterMapNameSpace.create(WebUtils.parameters4SessionIDInfor(req)));
        //把html中的数据放进去
        String paraStr = WebUtils.getHTTPRequestParameter(req, "paraMap");
        // paraMap is optional but must be a JSON object when present, and its entries are pushed
        // after the session parameters. A parse failure is thrown before any status line is
        // written.
        if(paraStr != null){
            JSONObject jo = new JSONObject(paraStr);
            calculator.pushNameSpace(ParameterMapNameSpace.create(jo.toMap()));
        }

        File image = getContentImageFile(emailJavaScript, req, sessionIDInfor);

        try {
            // The writer is created inside the try, so if creating it fails, the status helpers
            // see a null writer and write nothing.
            this.writer = WebUtils.createPrintWriter(res);
            emailJavaScript.sentMail(calculator, image, savedName);
            getPrintWriterSuccessful();
        } catch (Exception e){
            if (WebUtils.getDevice(req).isMobile()) {
                throw e;
            }
            FRContext.getLogger().error(e.getMessage(), e);
            getPrintWriterWhileSendFailed();
        }
        closePrintWriter();
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
    }

    private File getContentImageFile(EmailJavaScript emailJavaScript, HttpServletRequest req, SessionIDInfor sessionIDInfor){
        // Only report sessions can be exported. The inherited sessionIDInfor field is set first
        // because exportTemplateAsImage reads it. An export failure is logged, and the mail goes
        // out without the image.
        if(emailJavaScript.isShowTplContent() && (sessionIDInfor instanceof ReportSessionIDInfor)){
            try {
                this.sessionIDInfor = (ReportSessionIDInfor) sessionIDInfor;
                return exportTemplateAsImage(req);
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        return null;
    }

    private EmailJavaScript getEJSInrepo(HttpServletRequest req){
        String xml = WebUtils.getHTTPRequestParameter(req, "mailXML");
        EmailJavaScript rep;
        // Without mailXML, each field comes from its own parameter. showTplContent is true only
        // for the text "true" in any letter case, because Boolean.valueOf gives false for anything
        // else, including null.
        if (StringUtils.isEmpty(xml)){
            rep = new EmailJavaScript();
            rep.setMailTo(WebUtils.getHTTPRequestParameter(req, "mailTo"));
            rep.setBCC(WebUtils.getHTTPRequestParameter(req, "bcc"));
            rep.setCC(WebUtils.getHTTPRequestParameter(req, "cc"));
            rep.setTitle(WebUtils.getHTTPRequestParameter(req, "title"));
            rep.setMainText(WebUtils.getHTTPRequestParameter(req, "mailText"));
            rep.setShowTplContent(Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "showTplContent")));
        } else {
            rep = (EmailJavaScript) GeneralXMLTools.readStringAsXMLable(xml);
        }
        return rep;
    }
}
