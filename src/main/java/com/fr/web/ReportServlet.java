package com.fr.web;

import com.fr.base.FRContext;
import com.fr.base.LocalEnv;
import com.fr.base.platform.msg.DefaultMessageDataAccessObject;
import com.fr.base.platform.msg.MessageHelper;
import com.fr.mobile.FMobilePlate;
import com.fr.page.module.PageModule;
import com.fr.plugin.PluginLoader;
import com.fr.web.core.ReportDispatcher;
import com.fr.write.module.WriteModule;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.IOException;

/**
 * The start servlet: sets the environment at WEB-INF, reads the plugins, starts the modules and
 * the platform's plates, registers the platform's message store, and hands every request to the
 * dispatcher.
 */
public class ReportServlet extends HttpServlet {

    @Override
    public void init() {
        FRContext.setCurrentEnv(new LocalEnv(getServletContext().getRealPath("/WEB-INF")));
        PluginLoader.init();
        new PageModule().start();
        new WriteModule().start();
        new FMobilePlate().initData();
        MessageHelper.registerMessageDataAccessObject(DefaultMessageDataAccessObject.KEY, new DefaultMessageDataAccessObject());
    }

    @Override
    protected void service(HttpServletRequest req, HttpServletResponse res) throws IOException {
        ReportDispatcher.dealWithRequest(req, res);
    }
}
