/*
 * Returns the logged-in user's device list as JSON for the mobile client. When device binding is
 * off, it throws an exception with a localised message instead of writing a response. A user with
 * no stored devices gets the one-element array ["error"]; otherwise the UserDevice's own JSON
 * array is sent.
 */
package com.fr.mobile.service;

import com.fr.base.BaseUtils;
import com.fr.fs.FSConfig;
import com.fr.fs.device.UserDevice;
import com.fr.fs.privilege.auth.FSAuthenticationManager;
import com.fr.general.Inter;
import com.fr.json.JSONArray;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSMobileUserDeviceInfoAction extends ActionNoSessionCMD {
    public FSMobileUserDeviceInfoAction() {
    }

    public String getCMD() {
        return "fs_mobile_userdev";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        if (!FSConfig.getProviderInstance().isMobileDeviceBinding()) {
            throw new Exception(Inter.getLocText("FS-Mobile-Device_Bind_Close"));
        } else {
            String username = FSAuthenticationManager.exAuth4FineServer(req).getUserInfo().getUsername();
            PrintWriter writer = WebUtils.createPrintWriter(res);
            JSONArray jo = new JSONArray();
            UserDevice ud = FSConfig.getProviderInstance().getUserDevice(username);
            if (ud == null) {
                jo.put("error");
            } else {
                jo = ud.toJSONArray();
            }

            // Output goes through BaseUtils.jsonEncode rather than the array's plain text form.
            writer.write(BaseUtils.jsonEncode(jo));
            writer.flush();
            writer.close();
        }
    }
}
