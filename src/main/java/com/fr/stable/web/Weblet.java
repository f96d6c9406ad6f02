package com.fr.stable.web;

import com.fr.web.core.SessionIDInfor;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Something the server shows on the web: it makes the server-kept session a request to it opens.
 */
public interface Weblet {

    /**
     * @param tplPath the folder of the web page templates this weblet writes with
     */
    void setTplPath(String tplPath);

    /**
     * @param parameterMap parameters of this weblet, added to those of each request; may be null
     */
    void setParameterMap(Map parameterMap);

    /**
     * Makes the session of one request to this weblet.
     *
     * @param req          the request
     * @param path         the path the request names, e.g. the reportlet
     * @param parameterMap the parameters of the request
     * @return the new session, not yet registered
     * @throws Exception when the weblet can't be made, e.g. its template is missing
     */
    SessionIDInfor createSessionIDInfor(HttpServletRequest req, String path, Map parameterMap) throws Exception;
}
