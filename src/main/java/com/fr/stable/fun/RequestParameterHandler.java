package com.fr.stable.fun;

import javax.servlet.http.HttpServletRequest;

/**
 * Finds the value of a request parameter in the places a request carries values.
 */
public interface RequestParameterHandler {

    /**
     * @return the value among the request's parameters, or null
     */
    Object getParameterFromRequest(HttpServletRequest req, String key);

    /**
     * @return the value among the request's attributes, or null
     */
    Object getParameterFromAttribute(HttpServletRequest req, String key);

    /**
     * @return the value in the JSON object sent as the request's parameters, or null
     */
    Object getParameterFromJSONParameters(HttpServletRequest req, String key);

    /**
     * @return the value among the attributes of the request's session, or null
     */
    Object getParameterFromSession(HttpServletRequest req, String key);

    /**
     * @return the value in the request body, or null
     */
    Object getParameterFromRequestInputStream(HttpServletRequest req, String key);
}
