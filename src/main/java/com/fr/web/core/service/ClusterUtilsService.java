package com.fr.web.core.service;

import com.fr.stable.fun.impl.NoSessionIDService;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The service of op "cluster_utils", which the nodes of a cluster ask one another; it needs no
 * report session. It has no actions of its own; plugins add theirs.
 */
public class ClusterUtilsService extends NoSessionIDService {

    /**
     * Empty on purpose: this service answers only the actions plugins add, so a cmd sent here with
     * no plugin has nothing to match.
     */
    private static final ActionCMD[] ACTIONS = new ActionCMD[0];

    @Override
    public String actionOP() {
        return "cluster_utils";
    }

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        // The op runs without a report session, so the dispatcher gets no sessionID, only the
        // request, the response and the actions.
        WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, ACTIONS);
    }
}
