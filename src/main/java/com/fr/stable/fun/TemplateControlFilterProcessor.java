package com.fr.stable.fun;

import javax.servlet.http.HttpServletRequest;

/**
 * Extension point that decides access to templates before the role-based filter.
 */
public interface TemplateControlFilterProcessor {

    /**
     * @param req the request
     * @return the privilege vote for the request, or null to leave the decision to the server
     */
    Object filter(HttpServletRequest req);
}
