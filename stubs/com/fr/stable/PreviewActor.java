// Stand-in for the report engine's print preview actor.
package com.fr.stable;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.main.workbook.PageRWorkBook;
import com.fr.report.stable.fun.Actor;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.web.core.ReportSessionIDInfor;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Shows the print preview of a report the way another actor shows the report.
 */
public class PreviewActor implements Actor {

    private final Actor actor;

    /**
     * @param actor the actor of the report previewed
     */
    public PreviewActor(Actor actor) {
        this.actor = actor;
    }

    public boolean supportPolyExecute() {
        return actor.supportPolyExecute();
    }

    public String description() {
        return "preview " + actor.description();
    }

    public Map createContext4Tpl(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor) {
        return actor.createContext4Tpl(req, sessionIDInfor);
    }

    public JSONObject createReportWebAttr4Mobile(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor) throws JSONException {
        return actor.createReportWebAttr4Mobile(req, sessionIDInfor);
    }

    public void flushHtml(HttpServletRequest req, HttpServletResponse res, Map data, ReportSessionIDInfor sessionIDInfor) throws Exception {
        actor.flushHtml(req, res, data, sessionIDInfor);
    }

    public PageRWorkBook createResultWorkBook() {
        return actor.createResultWorkBook();
    }

    public AbstractResECWorkSheet createResultReport() {
        return actor.createResultReport();
    }
}
