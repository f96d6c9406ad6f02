package com.fr.web.core.service;

import com.fr.stable.StringUtils;
import com.fr.stable.fun.impl.NoOPService;
import com.fr.stable.web.Weblet;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.core.reserve.ReportletDealWith;
import com.fr.web.factory.WebletFactory;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base of the services that show reports: a request with a "reportlet" and no "cmd" opens the
 * report, shown by the actor its op names; any other is handed to the service's actions.
 */
public abstract class ReportletService extends NoOPService {

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        // Both checks matter: a request with a cmd goes to the actions even if it names a
        // reportlet, and an empty "reportlet" also goes to the actions.
        if (WebUtils.getHTTPRequestParameter(req, "cmd") == null
                && StringUtils.isNotEmpty(WebUtils.getHTTPRequestParameter(req, "reportlet"))) {
            Weblet weblet = WebletFactory.createWebletByRequest(req);
            if (weblet == null) {
                // A 404 rather than an error page, when neither a registered creator nor a
                // generator makes a weblet for the request.
                res.sendError(HttpServletResponse.SC_NOT_FOUND, "No such reportlet");
                return;
            }
            ReportletDealWith.dealWithReportlet(req, res, weblet);
            return;
        }
        WebActionsDispatcher.dealForActionCMD(req, res, sessionID, getActions());
    }

    /**
     * @return the actions of the service
     */
    protected abstract ActionCMD[] getActions();
}
