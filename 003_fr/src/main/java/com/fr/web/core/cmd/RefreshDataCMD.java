/*
 * Recalculates the session's report with its execution parameters and returns the changed cells as
 * JSON. Each cell becomes an object with col, row and cv, wrapped as
 * {"success":true,"array":[...]}. Any exception while building the response is logged and answered
 * with an {"error":message} object. A missing session goes to the error handler.
 */
package com.fr.web.core.cmd;

import com.fr.base.FRContext;
import com.fr.base.ResultFormula;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.report.cell.CellElement;
import com.fr.report.report.ECReport;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RefreshDataCMD extends ActionNoSessionCMD {

    public RefreshDataCMD(){

    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        if(sessionIDInfor == null) {
            //这里一般是sessionID为空了
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        ECReport report = (ECReport)sessionIDInfor.getReport2Show(WebUtils.getHTTPRequestIntParameter(req, "reportIndex", 0));

        // Assumes the shown report is a result worksheet; the returned list holds the cells whose
        // values are reported back.
        List cellElements = ((AbstractResECWorkSheet) report).recalculate(report, sessionIDInfor.getParameterMap4Execute(), true);

        PrintWriter pw = WebUtils.createPrintWriter(res);
        // The array is fully built before anything is written, so a failure inside the loop leaves
        // only the error object in the body.
        try {
            JSONArray ja = new JSONArray();
            for(int i = 0, size = cellElements.size(); i < size; i++){
                CellElement ce = (CellElement) cellElements.get(i);
                JSONObject jo = new JSONObject();
                jo.put("col", ce.getColumn());
                jo.put("row", ce.getRow());
                Object cv = ce.getValue();
                // A formula result is unwrapped so the client gets the computed value rather than
                // the formula object.
                if (cv instanceof ResultFormula) {
                    cv = ((ResultFormula) cv).getResult();
                }
                jo.put("cv", (Object) WebUtils.object2JSONable(cv));
                ja.put(jo);
            }
            JSONObject topJo = new JSONObject();
            topJo.put("success", true);
            topJo.put("array", ja);
            topJo.write(pw);
        } catch(Exception e) {
            // The error object holds only the exception message, which may be null.
            FRContext.getLogger().error(e.getMessage(), e);
            JSONObject topJo = new JSONObject();
            topJo.put("error", e.getMessage());
            topJo.write(pw);
        }
        pw.flush();
        pw.close();
    }

    public String getCMD(){
        return "refresh_w_data";
    }
}
