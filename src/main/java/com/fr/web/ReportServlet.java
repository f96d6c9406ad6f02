package com.fr.web;

import com.fr.base.FRContext;
import com.fr.base.LocalEnv;
import com.fr.base.platform.msg.DefaultMessageDataAccessObject;
import com.fr.base.platform.msg.MessageHelper;
import com.fr.chart.charttypes.ChartTypeManager;
import com.fr.chart.web.ChartService;
import com.fr.fs.schedule.ScheduleContextImpl;
import com.fr.fs.web.service.EmailService;
import com.fr.fs.web.service.FSLoadService;
import com.fr.fs.web.service.FSMainService;
import com.fr.fs.web.service.FSManagerService;
import com.fr.fs.web.service.FSSetAuthService;
import com.fr.mobile.FMobilePlate;
import com.fr.page.module.PageModule;
import com.fr.plugin.PluginLoader;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.base.PrivilegeFilterRegister;
import com.fr.schedule.web.ScheduleClusterService;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.Service;
import com.fr.web.core.ReportDispatcher;
import com.fr.web.core.service.AttachmentService;
import com.fr.web.utils.WebUtils;
import com.fr.write.module.WriteModule;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.IOException;

/**
 * The start servlet: names the chart type registry plugins add to, sets the environment at
 * WEB-INF, reads the plugins, starts the modules, the schedule and the platform's plates,
 * registers the chart, platform and attachment services and the platform's message store, and
 * hands every request to the dispatcher, unless it names another cluster node, which then answers
 * it.
 */
public class ReportServlet extends HttpServlet {

    @Override
    public void init() {
        // Comes before PluginLoader.init, which reads the plugins that add to this registry.
        StableFactory.registerMarkedClass("ExtraChartTypeClassManagerProvider", ChartTypeManager.class);
        // The environment is set before plugins and modules start, so they see WEB-INF.
        FRContext.setCurrentEnv(new LocalEnv(getServletContext().getRealPath("/WEB-INF")));
        PluginLoader.init();
        PrivilegeFilterRegister.registPrivilegeFilter(PrivilegeManager.getProviderInstance().getPrivilegeFilter());
        new PageModule().start();
        new WriteModule().start();
        // Called only to create the schedule context; destroy releases it.
        ScheduleContextImpl.getInstance();
        ReportDispatcher.registerGroupService(new Service[]{new ScheduleClusterService(), new ChartService(), new FSLoadService(),
                new FSMainService(), new FSManagerService(), new FSSetAuthService(), new EmailService(), new AttachmentService()});
        new FMobilePlate().initData();
        MessageHelper.registerMessageDataAccessObject(DefaultMessageDataAccessObject.KEY, new DefaultMessageDataAccessObject());
    }

    @Override
    public void destroy() {
        ScheduleContextImpl.release();
    }

    @Override
    protected void service(HttpServletRequest req, HttpServletResponse res) throws IOException {
        // Only a request that no other cluster node took over reaches the dispatcher, which
        // answers by the "op" parameter.
        if (!ClusterHelper.CheckClusterDispatch(req, res, WebUtils.getHTTPRequestParameter(req, "op"), null)) {
            ReportDispatcher.dealWithRequest(req, res);
        }
    }
}
