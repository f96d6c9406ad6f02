package com.fr.web.core;

import com.fr.data.NetworkHelper;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * An action a service runs for the request whose "cmd" parameter equals the action's cmd.
 */
public interface ActionCMD {

    /**
     * @return the value of the "cmd" parameter this action answers
     */
    String getCMD();

    /**
     * Answers the request.
     *
     * @param req       the request
     * @param res       the response
     * @param sessionID the report session the request names, may be null
     * @throws Exception when the action fails
     */
    void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception;

    /**
     * Answers the request for the report session its "sessionID" parameter names.
     *
     * @param req the request
     * @param res the response
     * @throws Exception when the action fails
     */
    default void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // This reads the session id from the request, then calls the three-argument form.
        // ActionNoSessionCMD routes that form back here, so a subclass must override one of them
        // or the two call each other forever.
        actionCMD(req, res, NetworkHelper.getHTTPRequestSessionIDParameter(req));
    }
}
