/*
 * Shared helpers for the email commands. They map a format name such as PDF or Excel to an
 * exporter, a usage-record type and a file extension, build the attachment name, export the report
 * as a PNG into the cache directory, and write a one-line JSON status to the client. Subclasses
 * must set sessionIDInfor before calling getAttachFileName, getAttachFileFormat or
 * exportTemplateAsImage, because all three read it. They must also assign writer before the status
 * methods, which do nothing while it is null.
 */
package com.fr.fs.web.service;

import com.fr.base.ExcelUtils;
import com.fr.base.FRContext;
import com.fr.file.CacheManager;
import com.fr.general.DeclareRecordType;
import com.fr.io.exporter.AppExporter;
import com.fr.io.exporter.CSVExporter;
import com.fr.io.exporter.ExcelExporter;
import com.fr.io.exporter.HTMLExporter;
import com.fr.io.exporter.ImageExporter;
import com.fr.io.exporter.PDFExporter;
import com.fr.io.exporter.SVGExporter;
import com.fr.io.exporter.TextExporter;
import com.fr.io.exporter.WordExporter;
import com.fr.log.LogUtils;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.report.LazyPage;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;

/**
 * 邮件相关操作的公共方法
 */
public abstract class AbstractEmailActionTools {
    /**
     * Base name of exported files, without extension; exportTemplateAsImage uses it as it stands,
     * so a subclass replaces it with getAttachFileName's result before exporting.
     */
    protected String              fileName          = "report";

    /**
     * Session of the report being mailed; it supplies the web title, the workbook to inspect and
     * the data for every export.
     */
    protected ReportSessionIDInfor sessionIDInfor    = null;

    /**
     * Exported attachment passed to the mail sender; it stays null when no attachment format is
     * requested.
     */
    protected File                attachFile        = null;

    /**
     * Response writer for the JSON status line; while null, no status is written.
     */
    protected PrintWriter writer;


	protected void getPrintWriterWhileSendFailed() {
        if (writer == null) {
            return;
        }
        writer.println("{\"status\":\"error\"}");
	}

    protected void getPrintWriterSuccessful() {
        if (writer == null) {
            return;
        }
        writer.println("{\"status\":\"success\"}");
    }

    protected void closePrintWriter() {
        if (writer == null) {
            return;
        }
        // Flushing before closing makes sure a buffered status line reaches the client.
        writer.flush();
        writer.close();
    }

    /**
     * Matching ignores case, so "pdf" and "PDF" both give a PDFExporter; an unknown name yields
     * null, and formatString must not be null. The same names are used in getExporterType and
     * getAttachFileFormat so that exporter, record type and extension stay in step.
     */
    protected AppExporter getExporterFormat(String formatString){
        if(formatString.equalsIgnoreCase("PDF")){
            return new PDFExporter();
        }else if(formatString.equalsIgnoreCase("Excel")){
            return new ExcelExporter(null);
        }else if(formatString.equalsIgnoreCase("SVG")){
            return new SVGExporter();
        }else if(formatString.equalsIgnoreCase("CSV")){
            return new CSVExporter();
        }else if(formatString.equalsIgnoreCase("Text")){
            return new TextExporter();
        }else if(formatString.equalsIgnoreCase("Word")){
            return new WordExporter();
        }else if (formatString.equalsIgnoreCase("Html")){
            return new HTMLExporter();
        }
        return null;
    }

    /**
     * Record type logged together with the export, for the same format names as getExporterFormat;
     * unknown names give null.
     */
    protected DeclareRecordType getExporterType(String formatString){
        if(formatString.equalsIgnoreCase("PDF")){
            return DeclareRecordType.EXPORT_TYPE_PDF;
        }else if(formatString.equalsIgnoreCase("Excel")){
            return DeclareRecordType.EXPORT_TYPE_EXCEL_ORIGINAL;
        }else if(formatString.equalsIgnoreCase("SVG")){
            return DeclareRecordType.EXPORT_TYPE_SVG;
        }else if(formatString.equalsIgnoreCase("CSV")){
            return DeclareRecordType.EXPORT_TYPE_CSV;
        }else if(formatString.equalsIgnoreCase("Text")){
            return DeclareRecordType.EXPORT_TYPE_TEXT;
        }else if(formatString.equalsIgnoreCase("Word")){
            return DeclareRecordType.EXPORT_TYPE_WORD;
        }else if (formatString.equalsIgnoreCase("Html")) {
            return DeclareRecordType.EXPORT_TYPE_HTML;
        }
        return null;
    }

    protected String getAttachFileName(HttpServletRequest req) throws Exception {
        // An explicit __filename__ parameter wins; otherwise the session's web title is used with
        // whitespace and commas turned into underscores, e.g. "Sales Q1,2" becomes "Sales_Q1_2".
        String formatname = WebUtils.getHTTPRequestParameter(req, "__filename__");
        if(StringUtils.isEmpty(formatname)) {
            formatname = this.sessionIDInfor.getWebTitle();
            formatname = formatname.replaceAll("\\s","_").replaceAll(",","_");
        }
        // 文件名会拼进缓存目录路径, 不允许包含路径分隔符
        formatname = formatname.replaceAll("[\\\\/]", "_");
        return formatname;
    }

    protected String getAttachFileFormat(String formatString){
        if(formatString.equalsIgnoreCase("PDF")){
            return "pdf";
        }else if(formatString.equalsIgnoreCase("Excel")){
            // An Excel export of a workbook that holds any LazyPage report is packed as a zip;
            // otherwise the extension is xlsx when ExcelUtils finds the POI library and xls when
            // it does not. Example: with three reports where the second is lazy, the loop stops at
            // index 1 and the result is zip.
            ResultWorkBook resultBook = this.sessionIDInfor.getWorkBook2Show();
            boolean hasLazyPage = false;
            int cnt = 0;
            for (; cnt < resultBook.getReportCount(); cnt++){
                if ((resultBook.getResultReport(cnt) instanceof LazyPage)){
                    hasLazyPage = true;
                    break;
                }
            }
            return hasLazyPage ? "zip" : ExcelUtils.checkPOIJarExist() ? "xlsx" : "xls";
        }else if(formatString.equalsIgnoreCase("SVG")){
            return "svg";
        }else if (formatString.equalsIgnoreCase("HTML")) {
            return "zip";
        }else if(formatString.equalsIgnoreCase("CSV")){
            return "csv";
        }else if(formatString.equalsIgnoreCase("Text")){
            return "txt";
        }else if(formatString.equalsIgnoreCase("Word")){
            return "doc";
        }else if(formatString.equalsIgnoreCase("Html")){
            return "html";
        }
        return null;
    }

    protected File exportTemplateAsImage(HttpServletRequest req) throws Exception{
        String ext = "png";
        // Each call gets its own folder named from the current millisecond, e.g.
        // cache/_<millis>/report.png, so exports started in different milliseconds never share a
        // file.
        File file = new File(CacheManager.getProviderInstance().getCacheDirectory(), "_" + System.currentTimeMillis() + File.separator + fileName + "." + ext);
        StableUtils.mkdirs(file.getParentFile());
        FileOutputStream outputStream = new FileOutputStream(file);
        ImageExporter imageExport = new ImageExporter(ext);        
        try {
            // Failures are logged, not thrown, and the file is returned either way; only a
            // successful export marks the file and its folder for deletion when the JVM exits.
            LogUtils.exportAndLogRecord(imageExport, 
                    outputStream, new ReportRepositoryDeal(req, sessionIDInfor), DeclareRecordType.EXPORT_TYPE_IMAGE_PNG);
            file.deleteOnExit();
            file.getParentFile().deleteOnExit();
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        } finally {
            // Closing in finally releases the stream whether or not the export succeeded.
            outputStream.close();
        }
        return file;
    }
	
}
