package com.fr.mobile.service;

import com.fr.fs.FSConfig;
import com.fr.fs.device.UserDevice;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Tells the app whether its device may log in for a user: {"needbind": device binding is on,
 * "isbind": the device "macaddress" is allowed for "fr_username"}.
 */
public class FSMobileIsDevBindAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "isdevbind";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String username = WebUtils.getHTTPRequestParameter(req, "fr_username");
        String macAddress = WebUtils.getHTTPRequestParameter(req, "macaddress");
        // Without fr_username nothing is looked up, and isbind is false.
        UserDevice userDevice = username == null ? null : FSConfig.getProviderInstance().getUserDevice(username);
        JSONObject jo = new JSONObject();
        // Depends neither on the user nor on the device.
        jo.put("needbind", FSConfig.getProviderInstance().isMobileDeviceBinding());
        // A user with no device record is never bound.
        jo.put("isbind", userDevice != null && userDevice.matchMacAddress(macAddress));
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(jo);
        writer.flush();
        writer.close();
    }
}
