/*
 * Makes one device the only bound device of a user, for callers holding module privilege 17. It
 * unbinds every device listed in the user's record, adds the given one, saves the platform config
 * and answers true or false as plain text.
 */
package com.fr.mobile.service;

import com.fr.base.FRContext;
import com.fr.fs.FSConfig;
import com.fr.fs.control.UserControl;
import com.fr.fs.device.DeviceInfo;
import com.fr.fs.device.UserDevice;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.json.JSONArray;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Binds a user to one single device: the device "macaddress" (named "devname") becomes the only
 * device of "username", allowed; the user's other devices are removed. Needs the mobile
 * management module.
 */
public class FSMobileBindSingleDevAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "bindsingledev";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        if (!UserControl.getInstance().hasModulePrivilege(ServiceUtils.getCurrentUserID(req), 17L)) {
            throw new NoPrivilegeException();
        }
        String username = WebUtils.getHTTPRequestParameter(req, "username");
        String macAddress = WebUtils.getHTTPRequestParameter(req, "macaddress");
        String devName = WebUtils.getHTTPRequestParameter(req, "devname");
        // A blank username or macaddress gives false and changes nothing. devname is not checked
        // and is passed on as it came.
        boolean done = StringUtils.isNotBlank(username) && StringUtils.isNotBlank(macAddress);
        if (done) {
            // A user with no device record skips the unbinding and goes straight to the add.
            UserDevice userDevice = FSConfig.getProviderInstance().getUserDevice(username);
            if (userDevice != null) {
                JSONArray devices = userDevice.toJSONArray();
                // Each listed device is unbound by its "macaddress" value, and an entry without
                // one passes null.
                for (int i = 0; i < devices.length(); i++) {
                    userDevice.unbind(devices.getJSONObject(i).optString("macaddress", null), null);
                }
            }
            // The new device is added only after the unbinding, so it is not among the devices the
            // loop removes.
            FSConfig.getProviderInstance().addUserDevice(username, new DeviceInfo(macAddress, devName, true));
            // The config is saved only when the request was complete, after both the removal and
            // the add.
            FRContext.getCurrentEnv().writeResource(FSConfig.getProviderInstance());
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(done);
        writer.flush();
        writer.close();
    }
}
