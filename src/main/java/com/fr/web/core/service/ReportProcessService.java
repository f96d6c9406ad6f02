package com.fr.web.core.service;

import com.fr.stable.fun.impl.NoOPService;
import com.fr.web.core.A.RemoveLogAction;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The service of op "report_process": the cmds of the report processes, such as removing their
 * logs.
 */
public class ReportProcessService extends NoOPService {

    /**
     * Holds only the remove-log cmd, which the page and write services also answer; here it is
     * reached under op "report_process" instead.
     */
    private static final ActionCMD[] ACTIONS = new ActionCMD[]{new RemoveLogAction()};

    @Override
    public String actionOP() {
        return "report_process";
    }

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        WebActionsDispatcher.dealForActionCMD(req, res, sessionID, ACTIONS);
    }
}
