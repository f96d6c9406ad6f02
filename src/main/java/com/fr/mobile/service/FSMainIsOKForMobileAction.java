package com.fr.mobile.service;

import com.fr.general.VT4FR;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Tells the mobile app whether the platform serves mobile clients: {"isok": true|false}, false
 * when the licence does not allow mobile access.
 */
public class FSMainIsOKForMobileAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        // The mobile app reaches this action by this command name.
        return "fs_main_isok";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        JSONObject jo = new JSONObject();
        // Asked on every request, not kept here, so the answer follows the licence as it is at the
        // time of the call.
        jo.put("isok", VT4FR.MOBILE_BI.support());
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(jo);
        writer.flush();
        writer.close();
    }
}
