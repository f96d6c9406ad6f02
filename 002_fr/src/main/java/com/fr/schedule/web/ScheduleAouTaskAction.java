/*
 * Creates or updates a schedule task from JSON sent in the taskJason request parameter and writes
 * the resulting task's JSON config back. Before that it requires the caller to hold module
 * privilege 2 or to be root. After the response is closed, it records use of the schedule function
 * if a function processor is registered.
 */
package com.fr.schedule.web;

import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.json.JSONObject;
import com.fr.plugin.ExtraClassManager;
import com.fr.privilege.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.schedule.entry.EntryManager;
import com.fr.schedule.task.ScheduleTask;
import com.fr.stable.ReportFunctionProcessor;
import com.fr.stable.fun.FunctionProcessor;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ScheduleAouTaskAction extends ActionNoSessionCMD{
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long uid = ServiceUtils.getCurrentUserID(req);
        // A null authentication counts as not root, so such a caller needs the module privilege.
        Authentication authentication = AuthenticationFactory.exAuth4CommonAccess(req);

        //没有调度模块权限且不是超级管理员时抛出无权限异常
        if (!UserControl.getInstance().hasModulePrivilege(uid, 2L) && !(authentication != null && authentication.isRoot())) {
            throw new NoPrivilegeException();
        }

        // The parameter name is spelled taskJason, and clients must send exactly that spelling.
        String jsonStr = WebUtils.getHTTPRequestParameter(req, "taskJason");

        // The returned task, not the posted JSON, is what gets serialized into the response.
        ScheduleTask t = EntryManager.addOrUpdateTask(new JSONObject(jsonStr));

        PrintWriter pw = WebUtils.createPrintWriter(res);
        pw.print(t.createJSONConfig());
        pw.flush();
        pw.close();

        //记录调度功能的使用
        FunctionProcessor processor = ExtraClassManager.getInstance().getFunctionProcessor();
        if (processor != null) {
            processor.recordFunction(ReportFunctionProcessor.SCHEDULE);
        }
    }

    @Override
    public String getCMD() {
        // The dispatcher matches this string to route requests here.
        return "se_aoutask";
    }
}
