// Stand-in for the report engine's paged actor.
package com.fr.stable;

import com.fr.io.exporter.HTMLExporter;
import com.fr.json.JSONObject;
import com.fr.main.workbook.PageRWorkBook;
import com.fr.report.stable.fun.Actor;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.report.worksheet.CalculatableResWorkSheet;
import com.fr.web.core.ReportSessionIDInfor;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Shows a report paged: the result is a paged workbook and the page is the workbook's cells as
 * HTML tables, with the page's context in a script.
 */
public class PageActor implements Actor {

    public boolean supportPolyExecute() {
        return true;
    }

    public String description() {
        return "page";
    }

    /**
     * @return the session id and the web title
     */
    public Map createContext4Tpl(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("sessionID", sessionIDInfor.getSessionID());
        map.put("webTitle", sessionIDInfor.getWebTitle());
        return map;
    }

    public JSONObject createReportWebAttr4Mobile(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor) {
        return null;
    }

    public void flushHtml(HttpServletRequest req, HttpServletResponse res, Map data, ReportSessionIDInfor sessionIDInfor) throws Exception {
        res.setContentType("text/html;charset=UTF-8");
        new HTMLExporter(contextScript(data)).export(res.getOutputStream(), sessionIDInfor.getWorkBook2Show());
    }

    /**
     * @return a script giving the page's context (the session id...) to the page's client as
     * FR_CONTEXT
     */
    protected static String contextScript(Map data) {
        return "<script>var FR_CONTEXT = " + new JSONObject(data) + ";</script>";
    }

    public PageRWorkBook createResultWorkBook() {
        return new PageRWorkBook();
    }

    public AbstractResECWorkSheet createResultReport() {
        return new CalculatableResWorkSheet();
    }
}
