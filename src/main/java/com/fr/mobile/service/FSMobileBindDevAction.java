/*
 * Lets a caller holding module privilege 17 bind several devices to one user. It pairs the
 * comma-separated addresses with names by position, adds each device to the platform config, saves
 * the config once and answers the plain text true or false.
 */
package com.fr.mobile.service;

import com.fr.base.FRContext;
import com.fr.fs.FSConfig;
import com.fr.fs.control.UserControl;
import com.fr.fs.device.DeviceInfo;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Binds devices to a user: the devices of "macaddress" (comma separated, with their names in
 * "devname" in the same order) are allowed for "username". Needs the mobile management module.
 */
public class FSMobileBindDevAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "binddev";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // This check runs before any parameter is read, so a refused caller changes nothing.
        if (!UserControl.getInstance().hasModulePrivilege(ServiceUtils.getCurrentUserID(req), 17L)) {
            throw new NoPrivilegeException();
        }
        String username = WebUtils.getHTTPRequestParameter(req, "username");
        String macAddresses = WebUtils.getHTTPRequestParameter(req, "macaddress");
        String devNames = WebUtils.getHTTPRequestParameter(req, "devname");
        // Both username and macaddress must be non-blank, while devname is not checked. The same
        // flag is the reply.
        boolean done = StringUtils.isNotBlank(username) && StringUtils.isNotBlank(macAddresses);
        if (done) {
            String[] macs = macAddresses.split(",");
            // Names pair with addresses by index. For example, macaddress "a,b,c" with devname
            // "x,y" binds a as x, b as y and c with a null name, and any extra names are ignored.
            String[] names = devNames == null ? new String[0] : devNames.split(",");
            for (int i = 0; i < macs.length; i++) {
                String name = i < names.length ? names[i].trim() : null;
                FSConfig.getProviderInstance().addUserDevice(username, new DeviceInfo(macs[i].trim(), name, true));
            }
            FRContext.getCurrentEnv().writeResource(FSConfig.getProviderInstance());
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(done);
        writer.flush();
        writer.close();
    }
}
