package com.fr.fs.web.service;

import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URI;
import java.net.URISyntaxException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Logs a user in to the platform with the request's "fr_username" and "fr_password" and answers
 * with JSON: where to go on success, {"fail": true} otherwise. Subclasses (the mobile login)
 * change how the login is checked and what a success answers.
 */
public class FSLoadLoginAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "fs_load_login";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String username = WebUtils.getHTTPRequestParameter(req, "fr_username");
        String password = WebUtils.getHTTPRequestParameter(req, "fr_password");
        // Only "true", in any case, gives true; a missing or other value gives false.
        boolean rememberMe = Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "fr_remember"));
        // One writer for both answers; it is flushed and closed at the end whichever answer was
        // printed.
        PrintWriter writer = createWriter(res);
        if (dealLoginInfo(req, res, username, password, rememberMe)) {
            signOnSuccess(req, res, writer, WebUtils.getHTTPRequestParameter(req, "fr_target"));
        } else {
            writer.print("{\"fail\":true}");
        }
        writer.flush();
        writer.close();
    }

    /**
     * @return the writer of the answer
     */
    protected PrintWriter createWriter(HttpServletResponse res) throws Exception {
        return WebUtils.createPrintWriter(res);
    }

    /**
     * Checks the name and password and, when they are right, keeps the login in the session.
     *
     * @return whether the user is logged in
     */
    protected boolean dealLoginInfo(HttpServletRequest req, HttpServletResponse res, String username, String password,
                                    boolean rememberMe) throws Exception {
        return AbstractFSAuthService.dealLoginInfo(req, res, username, password, false);
    }

    /**
     * Answers a successful login: {"url": target}, the platform's page when no target on this server is given.
     *
     * @param target the page asked to open after the login, or null
     */
    protected void signOnSuccess(HttpServletRequest req, HttpServletResponse res, PrintWriter writer, String target)
            throws IOException {
        // Only a non-blank target on this server is followed. Otherwise the answer is this
        // request's own path plus "?op=fs", e.g. "/WebReport/ReportServer" gives
        // "/WebReport/ReportServer?op=fs".
        String url = StringUtils.isNotBlank(target) && isLocalTarget(req, target) ? target : req.getRequestURI() + "?op=fs";
        JSONObject jo = new JSONObject();
        try {
            jo.put("url", url);
        } catch (Exception e) {
            // A JSON failure is turned into an IOException so the method can keep IOException as
            // its only checked exception.
            throw new IOException(e.getMessage(), e);
        }
        writer.print(jo.toString());
    }

    private static boolean isLocalTarget(HttpServletRequest req, String target) {
        try {
            URI uri = new URI(target);
            // A relative target such as "page.html" or "/x?op=fs" stays on this server.
            // "//other/x" has an authority, so it is judged below and refused for having no
            // http(s) scheme.
            if (uri.getScheme() == null && uri.getRawAuthority() == null) {
                return true;
            }
            // An absolute target must be http or https and name the host this request came to; the
            // port is not compared. Schemes such as "javascript:" are refused.
            return ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))
                    && req.getServerName().equalsIgnoreCase(uri.getHost());
        } catch (URISyntaxException e) {
            // An unparsable target counts as not local, so the default page is answered instead.
            return false;
        }
    }
}
