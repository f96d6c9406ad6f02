/*
 * Answers the print preview page of an opened report. Each request, with its report session id,
 * goes to the dispatcher together with a single cmd: the preview-init cmd the page service also
 * offers. Nothing else is handled here.
 */
package com.fr.web.core.service;

import com.fr.stable.fun.impl.NoOPService;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.core.cmd.PreviewPageInitCMD;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The service of op "print_preview": the print preview page of an opened report.
 */
public class PrintPreviewService extends NoOPService {

    private static final ActionCMD[] ACTIONS = new ActionCMD[]{new PreviewPageInitCMD()};

    @Override
    public String actionOP() {
        return "print_preview";
    }

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        WebActionsDispatcher.dealForActionCMD(req, res, sessionID, ACTIONS);
    }
}
