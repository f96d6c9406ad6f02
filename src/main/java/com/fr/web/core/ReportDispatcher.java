package com.fr.web.core;

import com.fr.data.NetworkHelper;
import com.fr.general.FRLogger;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.Service;
import com.fr.stable.web.Weblet;
import com.fr.web.NoPrivilegeException;
import com.fr.web.ResourceHelper;
import com.fr.web.core.reserve.ReportletDealWith;
import com.fr.web.factory.WebletFactory;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Hands each request to the service registered for its "op" parameter; a request with no op
 * but a "reportlet" parameter opens that report.
 */
public class ReportDispatcher {

    /**
     * A concurrent map, so services may be registered while requests are being dispatched.
     */
    private static final Map<String, Service> SERVICES = new ConcurrentHashMap<String, Service>();

    private ReportDispatcher() {
    }

    /**
     * Registers services by their op; a later service with the same op replaces the earlier.
     *
     * @param services the services, null entries are skipped
     */
    public static void registerGroupService(Service[] services) {
        if (services == null) {
            return;
        }
        for (Service service : services) {
            // A service without an op could never be looked up, so it is skipped.
            if (service != null && service.actionOP() != null) {
                SERVICES.put(service.actionOP(), service);
            }
        }
    }

    /**
     * Answers a request: a failure is logged and sent as an error status.
     *
     * @param req the request
     * @param res the response
     * @throws IOException when the response can't be written
     */
    public static void dealWithRequest(HttpServletRequest req, HttpServletResponse res) throws IOException {
        try {
            dispatch(req, res);
        } catch (NoPrivilegeException e) {
            sendError(res, HttpServletResponse.SC_FORBIDDEN, e.getMessage());
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            sendError(res, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
        }
    }

    private static void dispatch(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String op = WebUtils.getHTTPRequestParameter(req, "op");
        // Embedded resources are served before the lookup, so no registered service can take the
        // op "emb".
        if ("emb".equals(op)) {
            ResourceHelper.dealWithEmbResource(req, res);
            return;
        }
        // An empty op counts as none and falls through to the reportlet check.
        if (StringUtils.isNotEmpty(op)) {
            Service service = SERVICES.get(op);
            if (service == null) {
                res.sendError(HttpServletResponse.SC_NOT_FOUND, "No service for op \"" + op + "\"");
                return;
            }
            // The session id parameter is read here and passed on to the service, even when it is
            // absent.
            service.process(req, res, op, NetworkHelper.getHTTPRequestSessionIDParameter(req));
            return;
        }
        if (StringUtils.isNotEmpty(WebUtils.getHTTPRequestParameter(req, "reportlet"))) {
            Weblet weblet = WebletFactory.createWebletByRequest(req);
            if (weblet == null) {
                res.sendError(HttpServletResponse.SC_NOT_FOUND, "No such reportlet");
                return;
            }
            ReportletDealWith.dealWithReportlet(req, res, weblet);
            return;
        }
        // A request with neither op nor reportlet only gets a page showing the server is up.
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print("<html><body>The report server is running.</body></html>");
        writer.flush();
        writer.close();
    }

    private static void sendError(HttpServletResponse res, int status, String message) throws IOException {
        // Once the response is committed, sendError would throw IllegalStateException. The status
        // is then dropped, and only the log keeps the error.
        if (!res.isCommitted()) {
            res.sendError(status, message);
        }
    }
}
