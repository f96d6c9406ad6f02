package com.fr.web.core.action;

import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Prints a report through its PDF: answers a page that shows the report's PDF print export
 * (the same request with format "pdf", "isPDFPrint" and "__embed__") and opens the print dialog.
 */
public class PDFPrintPrintAction {

    private PDFPrintPrintAction() {
    }

    /**
     * @param req the request of the report with format "pdfprint"
     * @param res the response
     * @throws Exception when the page can't be written
     */
    public static void dealWidthPrint(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // The three fixed parameters come first, and those names are skipped from the request
        // below, so "format=pdfprint&reportlet=a.cpt" gives
        // "?format=pdf&isPDFPrint=true&__embed__=true&reportlet=a.cpt".
        StringBuilder url = new StringBuilder(req.getRequestURI()).append("?format=pdf&isPDFPrint=true&__embed__=true");
        for (Enumeration<String> names = req.getParameterNames(); names.hasMoreElements(); ) {
            String name = names.nextElement();
            if ("format".equals(name) || "isPDFPrint".equals(name) || "__embed__".equals(name)) {
                continue;
            }
            for (String value : req.getParameterValues(name)) {
                // Every value of a repeated parameter is kept; URLEncoder writes spaces as '+'.
                url.append('&').append(URLEncoder.encode(name, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
            }
        }
        res.setContentType("text/html;charset=UTF-8");
        PrintWriter writer = WebUtils.createPrintWriter(res, "UTF-8");
        // "&" is escaped first so the later "&quot;" and "&lt;" are not escaped twice. When
        // print() throws, the catch leaves the PDF shown.
        writer.print("<html><head><title>PDF Print</title></head><body style=\"margin:0\">"
                + "<iframe src=\"" + url.toString().replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;") + "\" style=\"width:100%;height:100%;border:0\""
                + " onload=\"try{this.contentWindow.print();}catch(e){}\"></iframe></body></html>");
        writer.flush();
        writer.close();
    }
}
