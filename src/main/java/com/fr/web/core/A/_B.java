package com.fr.web.core.A;

import com.fr.web.core.A.A.B;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A handler of one cmd of the remote designer's service.
 */
public interface _B {

    /**
     * @return the value of the "cmd" parameter this handler answers
     */
    String getCMD();

    /**
     * Answers the request.
     *
     * @param req  the request
     * @param res  the response
     * @param au   the designers signed in to the service
     * @param LOCK the lock that writes to the environment hold
     * @throws Exception when the request fails
     */
    void A(HttpServletRequest req, HttpServletResponse res, B au, Object LOCK) throws Exception;
}
