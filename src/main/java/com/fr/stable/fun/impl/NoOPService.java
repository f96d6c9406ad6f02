package com.fr.stable.fun.impl;

import com.fr.stable.fun.Service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base class for services that answer one op and need only the session id.
 */
public abstract class NoOPService implements Service {

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        // The op is dropped: the dispatcher hands this service only its own op, so the op adds
        // nothing here.
        process(req, res, sessionID);
    }

    /**
     * Answers one request.
     *
     * @param req       the request
     * @param res       the response
     * @param sessionID the request's session id, or null
     * @throws Exception if the request cannot be answered
     */
    public abstract void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception;
}
