package com.fr.stable.fun;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A web service: the dispatcher hands it the requests whose op is its own.
 */
public interface Service {

    /**
     * @return the op this service answers
     */
    String actionOP();

    /**
     * Answers one request.
     *
     * @param req       the request
     * @param res       the response
     * @param op        the request's op
     * @param sessionID the request's session id, or null
     * @throws Exception if the request cannot be answered
     */
    void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception;
}
