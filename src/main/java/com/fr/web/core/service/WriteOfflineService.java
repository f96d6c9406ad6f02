/*
 * Serves the offline write page of an opened report. A known session id gets the page, written
 * with a script object that names that id. An unknown or expired id gets the error handler's
 * time-out message instead.
 */
package com.fr.web.core.service;

import com.fr.base.OfflineUtils;
import com.fr.stable.fun.impl.NoOPService;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The service of op "write_offline": the offline write page of an opened report.
 */
public class WriteOfflineService extends NoOPService {

    @Override
    public String actionOP() {
        return "write_offline";
    }

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        if (!SessionDealWith.hasSessionID(sessionID)) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        // The last argument is the text of a script object, for example {sessionID:"1234"} for
        // session id 1234.
        OfflineUtils.offlineWrite(req, res, WebUtils.createPrintWriter(res), "{sessionID:\"" + sessionID + "\"}");
    }
}
