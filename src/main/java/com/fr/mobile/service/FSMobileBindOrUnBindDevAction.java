package com.fr.mobile.service;

import com.fr.base.FRContext;
import com.fr.fs.FSConfig;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Switches mobile device binding on or off ("isbind" true or false) for the whole platform,
 * saves the platform config and answers the new state. Needs the mobile management module.
 */
public class FSMobileBindOrUnBindDevAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "bindorunbind";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // The module privilege is checked first, so nothing changes for users without it.
        if (!UserControl.getInstance().hasModulePrivilege(ServiceUtils.getCurrentUserID(req), 17L)) {
            throw new NoPrivilegeException();
        }
        // Anything but "true" in any case switches binding off, a missing parameter included.
        boolean bind = Boolean.parseBoolean(WebUtils.getHTTPRequestParameter(req, "isbind"));
        FSConfig.getProviderInstance().setMobileDeviceBinding(bind);
        // Saved at once so the setting lasts. The answer echoes the value that was set; it is not
        // read back from the config.
        FRContext.getCurrentEnv().writeResource(FSConfig.getProviderInstance());
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(bind);
        writer.flush();
        writer.close();
    }
}
