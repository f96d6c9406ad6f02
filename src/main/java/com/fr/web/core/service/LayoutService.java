package com.fr.web.core.service;

import com.fr.stable.fun.impl.NoOPService;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The service of op "layout", which the client's widget layouts ask. It has no actions of its
 * own; plugins add theirs.
 */
public class LayoutService extends NoOPService {

    private static final ActionCMD[] ACTIONS = new ActionCMD[0];

    @Override
    public String actionOP() {
        return "layout";
    }

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        // Any sessionID, even one that has expired, reaches the dispatcher; checking it is left to
        // the action that matches the cmd.
        WebActionsDispatcher.dealForActionCMD(req, res, sessionID, ACTIONS);
    }
}
