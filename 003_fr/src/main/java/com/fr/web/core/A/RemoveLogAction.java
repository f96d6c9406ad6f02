/*
 * Deletes process log entries for remove_log and always replies with a JSON object. The object is
 * empty on success or holds an "error" message. A removeAll value of true clears every entry.
 * Otherwise the logId parameter picks a single entry.
 */
package com.fr.web.core.A;

import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.process.reportprocess.dao.ProcessLogDAO;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RemoveLogAction extends ActionNoSessionCMD {
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter writer = WebUtils.createPrintWriter(res);
        JSONObject jo = new JSONObject();
        String all = WebUtils.getHTTPRequestParameter(req, "removeAll");
        // Boolean.valueOf is true only for "true", in any case, so values such as "1" or "yes"
        // fall through to single-entry deletion.
        if (all != null && Boolean.valueOf(all)) {
            ProcessLogDAO.getInstance().clear();
        } else {
            String idStr = WebUtils.getHTTPRequestParameter(req, "logId");
            if (idStr == null) {
                jo.put("error", "no log id");
            } else {
                // A logId that is not a number, such as "abc", and a failure inside deleteByID
                // both produce the same "failed to delete" error.
                try {
                    long id = Long.parseLong(idStr);
                    ProcessLogDAO.getInstance().deleteByID(id);
                } catch(Exception ignore) {
                    jo.put("error", "failed to delete");
                }
            }
        }
        // 写到response
        jo.write(writer);
        writer.flush();
        writer.close();
    }

    @Override
    public String getCMD() {
        return "remove_log";
    }
}
