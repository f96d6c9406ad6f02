package com.fr.fs.web.service;

import com.fr.fs.FSContext;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The platform's service for op "fs_load": hands the request to its action for the cmd.
 */
public class FSLoadService extends AbstractFSAuthService {
    /**
     * Built once in the static block and shared by all requests.
     */
    private static ActionCMD[] actions;

    public String actionOP() {
        return "fs_load";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        FSContext.initData();
        WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actions);
    }

    static {
        // The login action is the only cmd reachable through op "fs_load".
        actions = new ActionCMD[]{new FSLoadLoginAction()};
    }
}
