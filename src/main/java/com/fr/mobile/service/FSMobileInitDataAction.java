package com.fr.mobile.service;

import com.fr.fs.FSConfig;
import com.fr.fs.privilege.auth.FSAuthentication;
import com.fr.fs.privilege.auth.FSAuthenticationManager;
import com.fr.json.JSONObject;
import com.fr.mobile.FMobileConfig;
import com.fr.mobile.FMobileConfigProvider;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Gives the app what it needs at start: the logged-in user's name (empty when nobody is logged
 * in), whether device binding is on, the server name of the QR code and the ids of the launch
 * images.
 */
public class FSMobileInitDataAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "initdata";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Null means nobody is logged in. The answer is still sent, with an empty user name.
        FSAuthentication auth = FSAuthenticationManager.exAuth4FineServer(req);
        FMobileConfigProvider config = FMobileConfig.getProviderInstance();
        JSONObject jo = new JSONObject();
        jo.put("username", auth == null ? "" : auth.getUserInfo().getUsername());
        // Platform-wide, the same for every user.
        jo.put("ismobilebinddev", FSConfig.getProviderInstance().isMobileDeviceBinding());
        jo.put("serverName", config.getQrcodeServerName());
        // The app gets the images themselves from getlaunchimage, which reads them by these ids.
        jo.put("phoneLaunchImageID", config.getPhoneLaunchImageID());
        jo.put("padLaunchImageID", config.getPadLaunchImageID());
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(jo);
        writer.flush();
        writer.close();
    }
}
