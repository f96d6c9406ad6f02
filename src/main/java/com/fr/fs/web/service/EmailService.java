/*
 * Routes each request of op "email" to one of three actions, chosen by its cmd; before
 * dispatching, process always calls FSContext.initData first.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSContext;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The platform's service for op "email": hands the request to its action for the cmd.
 */
public class EmailService extends AbstractFSAuthService {
    /**
     * Static and filled by the static block, so it is set when the class loads, before any process
     * call, and every instance uses the same action objects.
     */
    private static ActionCMD[] actions;

    public String actionOP() {
        return "email";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        FSContext.initData();
        WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actions);
    }

    static {
        actions = new ActionCMD[]{new EmailDealWithAction(), new EmailGetContactsNameAction(), new EmailSentAction()};
    }
}
