package com.fr.stable.fun.impl;

import com.fr.stable.fun.Service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base class for services whose requests carry no report session id.
 */
public abstract class NoSessionIDService implements Service {

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        // The session id is dropped, so subclasses see only the op; any session they need must
        // come from the request.
        process(req, res, op);
    }

    /**
     * Answers one request.
     *
     * @param req the request
     * @param res the response
     * @param op  the request's op
     * @throws Exception if the request cannot be answered
     */
    public abstract void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception;
}
