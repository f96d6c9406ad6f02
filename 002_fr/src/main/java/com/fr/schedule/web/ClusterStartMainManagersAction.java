/*
 * Handles the no-session command start_manager by touching a fixed series of provider singletons
 * and the schedule context and opening a session on the schedule link output DAO. It then writes
 * the plain text true to the response. That answer is sent even when one of the calls throws, so
 * callers cannot learn from it whether startup succeeded.
 */
package com.fr.schedule.web;

import com.fr.base.ChartPreStyleServerManager;
import com.fr.base.ConfigManager;
import com.fr.file.CacheManager;
import com.fr.file.DatasourceManager;
import com.fr.file.FunctionManager;
import com.fr.form.ui.WidgetManager;
import com.fr.fs.schedule.ScheduleContextImpl;
import com.fr.fs.schedule.ScheduleLinkOutputDAO;
import com.fr.privilege.PrivilegeManager;
import com.fr.stable.StableUtils;
import com.fr.web.core.A.UB;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ClusterStartMainManagersAction extends ActionNoSessionCMD {

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        //启动时如果这些类报异常，捕获住
        try{
            ConfigManager.getProviderInstance();
            DatasourceManager.getProviderInstance();
            ChartPreStyleServerManager.getProviderInstance();
            WidgetManager.getProviderInstance();
            FunctionManager.getProviderInstance();
            CacheManager.getProviderInstance();
            PrivilegeManager.getProviderInstance();
            ScheduleContextImpl.getInstance();
            ScheduleLinkOutputDAO.getInstance().createSession();
            UB.G();
            // The class is named by a string, so it need not be on the compile classpath; if it is
            // missing, the failure is swallowed like the others.
            StableUtils.invokeMethod("com.fr.mobile.FMobileConfig","getProviderInstance");
        } catch (Throwable t) {
            //ignore
        }
        // The body is the literal true whatever happened in the try block above.
        PrintWriter pw = WebUtils.createPrintWriter(res);
        pw.write("true");
        pw.flush();
        pw.close();
    }

    @Override
    public String getCMD() {
        return "start_manager";
    }
}
