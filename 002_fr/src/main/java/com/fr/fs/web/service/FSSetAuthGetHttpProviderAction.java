/*
 * Answers the sc_http_get command, after checking module privilege 3, with a JSON object holding
 * the URL of the configured HTTP authentication type.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.fs.auth.HttpAuthenticateObjectType;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSetAuthGetHttpProviderAction extends ActionNoSessionCMD {
    @Override
    public void actionCMD(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws Exception {
        long currentUserID = ServiceUtils.getCurrentUserID(httpServletRequest);
        if (!UserControl.getInstance().hasModulePrivilege(currentUserID, 3L)) {
            throw new NoPrivilegeException();
        }
        JSONObject jsonObject = new JSONObject();
        HttpAuthenticateObjectType http_get = FSConfig.getProviderInstance().getAuthenticateObjectType(HttpAuthenticateObjectType.class);

        // When no HTTP authentication type is configured, the response is an empty object {}
        // rather than an error.
        if (http_get != null) {
            jsonObject.put("url", http_get.getHttpUrl());
        }

        PrintWriter pw = WebUtils.createPrintWriter(httpServletResponse);
        jsonObject.write(pw);
        pw.flush();
        pw.close();
    }

    @Override
    public String getCMD() {
        return "sc_http_get";
    }
}
