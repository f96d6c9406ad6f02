/*
 * Handles the deal_email command. For a report session, it optionally exports the report as an
 * attachment in the requested FORMAT, sends a mail through the configured email manager, and
 * writes a JSON success or error status. The export runs before sending because sendMail passes on
 * the attachFile field that isExportAttachFileSuccess sets. Recipient, subject and message are
 * rendered as templates against the session calculator.
 */
package com.fr.fs.web.service;

import com.fr.base.ConfigManager;
import com.fr.base.EmailManager;
import com.fr.base.FRContext;
import com.fr.base.TemplateUtils;
import com.fr.file.CacheManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.DeclareRecordType;
import com.fr.general.Inter;
import com.fr.io.exporter.AppExporter;
import com.fr.log.LogUtils;
import com.fr.script.Calculator;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 发送邮件
 */
public class EmailDealWithAction extends AbstractEmailActionTools implements ActionCMD {

    @Override
    public String getCMD() {
        return "deal_email";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        // An unknown or expired session ends the request with nothing written.
        this.sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);

        if (this.sessionIDInfor == null) {
            return;
        }  
        writer = WebUtils.createPrintWriter(res);

        // Must come after the session check, because the name may come from the session's web
        // title.
        this.fileName = getAttachFileName(req);

        String formatname = WebUtils.getHTTPRequestParameter(req, "FORMAT");        
        // No FORMAT means no attachment. A failed export has already closed the writer, so the
        // method returns without a status line.
        if(StringUtils.isNotEmpty(formatname) && !isExportAttachFileSuccess(req, formatname, writer)) {
        	return;
        }
        try {
            this.sendMail(req, sessionIDInfor.createSessionCalculator(req, res));
            getPrintWriterSuccessful();
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            getPrintWriterWhileSendFailed();
        } 
        closePrintWriter();
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
    }

    private void sendMail(HttpServletRequest req, Calculator calculator) throws Exception {
        EmailManager emailMAG = ConfigManager.getProviderInstance().getEmailManager();
        if (emailMAG == null) {
            throw new Exception("Email Config needed.");
        }
        String from = WebUtils.getHTTPRequestParameter(req, "FROM");
        String to = WebUtils.getHTTPRequestParameter(req, "TO");
        // TO is rendered before the emptiness check, so a template that renders to empty also
        // leads to the configuration error below. CC and BCC are used exactly as given.
        to = TemplateUtils.renderTpl(calculator, to);
        if (!StringUtils.isEmpty(from) && !StringUtils.isEmpty(to)) {
            String subject = TemplateUtils.renderTpl(calculator, WebUtils.getHTTPRequestParameter(req, "SUBJECT"));
            String content = TemplateUtils.renderTpl(calculator, WebUtils.getHTTPRequestParameter(req, "MESSAGE"));
            String cc = WebUtils.getHTTPRequestParameter(req, "CC");
            String bcc = WebUtils.getHTTPRequestParameter(req, "BCC");
            File image = null;
            // Only the exact value true adds a PNG snapshot of the report alongside any
            // attachment.
            if(ComparatorUtils.equals(WebUtils.getHTTPRequestParameter(req,"ISSHOWTPL"), "true")) {
            	image = exportTemplateAsImage(req);
            }
            emailMAG.send(to, cc, bcc, from, subject, content, this.attachFile, image);
        } else {
            throw new Exception(Inter.getLocText("FR-Basic_NS_mail_config"));
        }
    }

    private boolean isExportAttachFileSuccess(HttpServletRequest request, String formatname, PrintWriter writer) throws Exception {
        String format = getAttachFileFormat(formatname);
        File cacheDir = CacheManager.getProviderInstance().getCacheDirectory();
        // Relative path inside the cache directory: a folder named from the current millisecond,
        // then the attachment name, e.g. _<millis>/report.
        String path = "_" + System.currentTimeMillis() + File.separator + this.fileName;
        this.attachFile = new File(cacheDir, path + "." + format);
        int i = 0;
        // If the name is taken, a counter is appended until a free name is found, e.g. report.pdf,
        // then report_0.pdf, then report_1.pdf.
        while (this.attachFile.exists()) {
            attachFile = new File(cacheDir, path + "_" + i + "." + format);
            i++;
        }
        StableUtils.mkdirs(this.attachFile.getParentFile());
        FileOutputStream outputStream = new FileOutputStream(this.attachFile);
        AppExporter exporter = getExporterFormat(formatname);
        DeclareRecordType exporterType = getExporterType(formatname);
        try {
            // An unrecognised format gives no exporter, so the file is left empty and the method
            // still returns true.
            if (exporter != null) {
                LogUtils.exportAndLogRecord(exporter, outputStream, 
                        new ReportRepositoryDeal(request, sessionIDInfor), exporterType);
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            closePrintWriter();
            return false;
        } finally {
            outputStream.close();
        }
        this.attachFile.deleteOnExit();
        this.attachFile.getParentFile().deleteOnExit();
        return true;
    }
  
}
