/*
 * Binds a client id to a user in the mobile configuration and replies with one JSON object whose
 * "result" is "success" or "fail"; registration happens only when the request's authentication
 * names the same user as the "user" parameter.
 */
package com.fr.mobile.service;

import com.fr.fs.privilege.auth.FSAuthentication;
import com.fr.fs.privilege.auth.FSAuthenticationManager;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONObject;
import com.fr.mobile.FMobileConfig;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSMobileNameCIDAction extends ActionNoSessionCMD {
    public FSMobileNameCIDAction() {
    }

    /**
     * Requests carrying the "usercid" command are routed to this action.
     */
    public String getCMD() {
        return "usercid";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter writer = WebUtils.createPrintWriter(res);
        String userName = WebUtils.getHTTPRequestParameter(req, "user");
        String cid = WebUtils.getHTTPRequestParameter(req, "cid");
        JSONObject result = new JSONObject();
        FSAuthentication auth = FSAuthenticationManager.exAuth4FineServer(req);
        // All three checks must pass, so a request naming another user, lacking authentication or
        // sending an empty cid stores nothing.
        if (auth != null && ComparatorUtils.equals(userName, auth.getUserInfo().getUsername()) && StringUtils.isNotEmpty(cid)) {
            FMobileConfig.addUsersCID(userName, cid);
            result.put("result", "success");
        } else {
            result.put("result", "fail");
        }

        // The reply is the whole body, for example {"result":"fail"}.
        writer.print(result);
        writer.flush();
        writer.close();
    }
}
