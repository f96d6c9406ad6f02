package com.fr.report.fun;

import com.fr.io.collection.ExportCollection;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionIDInfor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Extension point that chooses the file name and the exporter of a report export.
 */
public interface ExportExtensionProcessor {

    /**
     * @param request      the export request
     * @param sessionInfor the report session
     * @return the file name, encoded for the requesting browser
     * @throws Exception if the name cannot be found
     */
    String fileName(HttpServletRequest request, SessionIDInfor sessionInfor) throws Exception;

    /**
     * Sets the response headers and chooses the exporter for the format.
     *
     * @param request      the export request
     * @param response     the response the file is written to
     * @param sessionInfor the report session
     * @param format       the export format
     * @param fileName     the file name
     * @param embed        whether the report is embedded in a page
     * @return the exporter and record type to use
     * @throws Exception if the export cannot be prepared
     */
    ExportCollection createCollection(HttpServletRequest request, HttpServletResponse response, ReportSessionIDInfor sessionInfor,
                                      String format, String fileName, boolean embed) throws Exception;
}
