package com.fr.web.core.utils;

import javax.servlet.http.HttpServletResponse;

/**
 * Sets the headers of an export's response: its content type and the file name it is saved
 * under. The file names given are already encoded for the browser, without extension.
 */
public class ExportUtils {

    private ExportUtils() {
    }

    /**
     * @param embed true to show the PDF in the page, false to download it
     */
    public static void setPDFContent(HttpServletResponse res, String fileName, boolean embed) {
        set(res, "application/pdf", fileName, ".pdf", embed);
    }

    /**
     * Word, Excel and the other exports always download; only the PDF export can be shown in the
     * page.
     */
    public static void setWordConetent(HttpServletResponse res, String fileName) {
        set(res, "application/msword", fileName, ".doc", false);
    }

    public static void setSVGContext(HttpServletResponse res, String fileName) {
        set(res, "image/svg+xml", fileName, ".svg", false);
    }

    public static void setCSVContext(HttpServletResponse res, String fileName) {
        set(res, "text/csv", fileName, ".csv", false);
    }

    public static void setTextContext(HttpServletResponse res, String fileName) {
        set(res, "text/plain", fileName, ".txt", false);
    }

    /**
     * @param type the image format, e.g. "png"
     */
    public static void setImageContext(HttpServletResponse res, String fileName, String type) {
        set(res, "image/" + type.toLowerCase(), fileName, "." + type.toLowerCase(), false);
    }

    public static void setCPTContext(HttpServletResponse res, String fileName) {
        set(res, "application/octet-stream", fileName, ".cpt", false);
    }

    public static void setHTMLContext(HttpServletResponse res, String fileName) {
        set(res, "text/html", fileName, ".html", false);
    }

    /**
     * @param setContentType false to leave the content type unset, for browsers that unpack a
     *                       zip that comes with it
     */
    public static void setZipContext(HttpServletResponse res, String fileName, boolean setContentType) {
        set(res, setContentType ? "application/zip" : null, fileName, ".zip", false);
    }

    public static void setExcel2007Content(HttpServletResponse res, String fileName) {
        set(res, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", fileName, ".xlsx", false);
    }

    public static void setExcelContent(HttpServletResponse res, String fileName) {
        set(res, "application/vnd.ms-excel", fileName, ".xls", false);
    }

    private static void set(HttpServletResponse res, String contentType, String fileName, String extension, boolean inline) {
        // Null only comes from setZipContext, which leaves any content type set earlier in place.
        if (contentType != null) {
            res.setContentType(contentType);
        }
        // e.g. fileName "sales", ".pdf" and inline true give the header: inline;
        // filename="sales.pdf". The name goes between the quotes exactly as given.
        res.setHeader("Content-Disposition", (inline ? "inline" : "attachment") + "; filename=\"" + fileName + extension + "\"");
    }
}
