// Stand-in for the report engine's actor.
package com.fr.report.stable.fun;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.main.workbook.PageRWorkBook;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.web.core.ReportSessionIDInfor;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * How a report is run and shown: paged, filled in and so on. The actor decides the kind of
 * result a template is calculated into and writes the report's page.
 */
public interface Actor {

    /**
     * @return whether the actor can calculate free-layout reports
     */
    boolean supportPolyExecute();

    /**
     * @return a short description of the actor, such as "page"
     */
    String description();

    /**
     * @return the values the report's page is written with
     */
    Map createContext4Tpl(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor);

    /**
     * @return the report's settings for mobile devices, or null for none
     */
    JSONObject createReportWebAttr4Mobile(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor) throws JSONException;

    /**
     * Writes the report's page to the response.
     */
    void flushHtml(HttpServletRequest req, HttpServletResponse res, Map data, ReportSessionIDInfor sessionIDInfor) throws Exception;

    /**
     * @return a new, empty result workbook of this actor's kind
     */
    PageRWorkBook createResultWorkBook();

    /**
     * @return a new, empty result sheet of this actor's kind
     */
    AbstractResECWorkSheet createResultReport();
}
