package com.fr.web;

import com.fr.stable.fun.Service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The extra service a test plugin names in its plugin.xml.
 */
public class PluginTestService implements Service {

    public String actionOP() {
        return "plugin_test";
    }

    /**
     * Writes the same fixed text whatever the request, op or session id, and reads none of them.
     */
    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        res.getWriter().print("plugin answered");
    }
}
