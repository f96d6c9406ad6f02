/*
 * Serves a report as JSON for mobile display, but only after the mobile license check passes. It
 * resolves the session's report, chooses paged or whole-report output from the __cutpage__ value,
 * and writes the outlet's JSON plus paging fields to the response. A missing session goes to the
 * error handler, and no JSON is written.
 */
package com.fr.web.core.cmd;

import com.fr.general.RegistEditionException;
import com.fr.general.VT4FR;
import com.fr.json.JSONObject;
import com.fr.report.report.ECReport;
import com.fr.stable.StableUtils;
import com.fr.stable.web.Repository;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.reportcase.AbstractWebReportCase;
import com.fr.web.core.reportcase.WebElementReportCase;
import com.fr.web.core.reportcase.WebWriteByPageReportCase;
import com.fr.web.output.JSONWriteOutlet;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JsonReadCMD extends ReportActionBase implements ActionCMD {
    /**
     * Computed once at class initialization and reused by every request.
     */
    private static boolean MOBILE_LICENSED = VT4FR.isLicAvailable(StableUtils.getBytes()) &&
            VT4FR.MOBILE_SHOW.support();

    public JsonReadCMD() {
        super();
    }


    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionId) throws Exception {
        // Unlicensed servers fail every request here, before the session is even looked up.
        if (!MOBILE_LICENSED) {
            throw new RegistEditionException(VT4FR.MOBILE_SHOW);
        }

        ReportSessionIDInfor sessionIDInfo = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionId);
        if (sessionIDInfo == null) {
            //这里一般是sessionID为空了
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionId + "\" time out.");
            return;
        }

        ECReport report2Show = (ECReport) sessionIDInfo.getReport2Show(
                WebUtils.getHTTPRequestIntParameter(req, "reportIndex", 0)
        );

        Repository repository = new ReportRepositoryDeal(req, sessionIDInfo, 96);

        // The request parameter takes precedence; the report parameter map is read only when the
        // request has no __cutpage__.
        String cutpage = WebUtils.getHTTPRequestParameter(req, "__cutpage__");
        if (cutpage == null) {
            Map paramMap = repository.getReportParameterMap();
            if (paramMap != null && paramMap.get("__cutpage__") != null) {
                cutpage = paramMap.get("__cutpage__").toString();
            }
        }
        int pn = WebUtils.receivePageNumber(req);
        // 有分页参数时页码至少从第1页开始
        if (cutpage != null && pn == 0) {
            pn = 1;
        }
        int pageCounter = 1;
        // Only the value v, in either case, selects paged output. Any other non-null value still
        // raises page 0 to 1 but builds the whole report, and pageCounter stays 1.
        boolean isCutPage = "v".equalsIgnoreCase(cutpage);
        AbstractWebReportCase case2Extend;
        if (isCutPage) {
            case2Extend = new WebWriteByPageReportCase(report2Show, repository, pn);
            // In paged mode the total page count comes from the paged case built for page pn.
            pageCounter = ((WebWriteByPageReportCase) case2Extend).getTotalPage();
        } else {
            case2Extend = new WebElementReportCase(report2Show, repository);
        }

        // The JSON carries the report's frozen column and row and its settings; the two paging
        // fields are added after it is built.
        JSONObject jo = new JSONWriteOutlet(case2Extend, repository, getFrozenColumnRow(report2Show), report2Show.getReportSettings()).out();

        jo.put("sheetTotalPage", pageCounter);
        jo.put("isCutPage", isCutPage);

        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.write(jo.toString());
        writer.flush();
        writer.close();
    }

    @Override
    public String getCMD() {
        return "read_by_json";
    }

}
