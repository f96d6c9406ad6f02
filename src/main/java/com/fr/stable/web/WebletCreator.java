package com.fr.stable.web;

import javax.servlet.http.HttpServletRequest;

/**
 * Makes the weblet a request asks for, when the request is of its kind.
 */
public interface WebletCreator {

    /**
     * @param req the request
     * @return the weblet, or null when the request is not of this creator's kind
     */
    Weblet createWeblet(HttpServletRequest req);
}
