package com.fr.web.core;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base of the actions that need no report session: they answer in actionCMD(req, res).
 * A subclass overrides one of the two actionCMD methods.
 */
public abstract class ActionNoSessionCMD implements ActionCMD {

    /**
     * Answers the request without its session id.
     */
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        // The session id is dropped. Without an override of either method, the two calls recurse
        // until the stack overflows.
        actionCMD(req, res);
    }
}
