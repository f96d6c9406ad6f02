package com.fr.web.core.reserve;

import com.fr.json.JSONObject;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers a page waiting to export a report whether the report is made yet:
 * {"finished": bool, "status": text}, or {"error": "timeout"} for an unknown session.
 */
public class ExportPollingAction implements ActionCMD {

    @Override
    public String getCMD() {
        return "export_polling";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        // This lookup restarts the session's idle clock, so a polling page keeps its session
        // alive. Unknown and timed-out ids both answer "timeout".
        SessionIDInfor sessionIDInfor = SessionDealWith.getSessionIDInfor(sessionID);
        JSONObject jo = new JSONObject();
        if (sessionIDInfor == null) {
            jo.put("error", "timeout");
        } else {
            // Any state but OPERATE counts as finished.
            jo.put("finished", !sessionIDInfor.getStatus().isOperate());
            jo.put("status", sessionIDInfor.getStatus().getDescription());
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        jo.write(writer);
        writer.flush();
        writer.close();
    }
}
