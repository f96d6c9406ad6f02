package com.fr.report.fun;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Extension point that works on a report request before the server handles it.
 */
public interface ReportPretreatmentProcessor {

    /**
     * @param req       the report request
     * @param res       the response
     * @param sessionID the report session id
     * @throws Exception if the work fails
     */
    void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception;
}
