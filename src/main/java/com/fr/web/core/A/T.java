package com.fr.web.core.A;

import com.fr.stable.fun.impl.NoSessionIDService;
import com.fr.web.core.A.A.B;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base of the remote designer's service: its requests carry no report session, and its
 * handlers find the signed-in designers in {@code Ð}.
 */
public abstract class T extends NoSessionIDService {

    /**
     * The designers signed in to the server.
     */
    protected final B Ð = B.getInstance();

    /**
     * The op is dropped. Every op routed here goes to the two-argument process that subclasses
     * implement.
     */
    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        process(req, res);
    }

    /**
     * Answers one request.
     *
     * @param req the request
     * @param res the response
     * @throws Exception when the request fails
     */
    public abstract void process(HttpServletRequest req, HttpServletResponse res) throws Exception;
}
