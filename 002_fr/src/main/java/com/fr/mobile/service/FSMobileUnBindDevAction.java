/*
 * Removes a device from a user's device binding for a caller with module privilege 17. When no
 * username parameter is sent, the logged-in user is used. The user's UserDevice is taken out of
 * the configuration, unbind is applied with the MAC address and the ispassed value, and the entry
 * is put back only if devices remain. A user whose last device is removed therefore no longer has
 * an entry in the configuration.
 */
package com.fr.mobile.service;

import com.fr.base.FRContext;
import com.fr.fs.FSConfig;
import com.fr.fs.control.UserControl;
import com.fr.fs.device.UserDevice;
import com.fr.fs.privilege.auth.FSAuthenticationManager;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSMobileUnBindDevAction extends ActionNoSessionCMD {
    public FSMobileUnBindDevAction() {
    }

    public String getCMD() {
        return "deletedev";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userId = ServiceUtils.getCurrentUserID(req);
        if (!UserControl.getInstance().hasModulePrivilege(userId, 17L)) {
            throw new NoPrivilegeException();
        } else {
            String username = WebUtils.getHTTPRequestParameter(req, "username");
            String isPassed = WebUtils.getHTTPRequestParameter(req, "ispassed");
            if (StringUtils.isBlank(username)) {
                // Without a username, the name comes from the authenticated user, so this path
                // needs exAuth4FineServer to return an authentication.
                username = FSAuthenticationManager.exAuth4FineServer(req).getUserInfo().getUsername();
            }

            String macAddress = WebUtils.getHTTPRequestParameter(req, "macaddress");
            // Removing and then re-adding replaces the stored entry with the modified object.
            UserDevice ud = FSConfig.getProviderInstance().removeUserDevice(username);
            if (ud != null) {
                ud.unbind(macAddress, isPassed);
                if (!ud.isEmpty()) {
                    FSConfig.getProviderInstance().addUserDevice(username, ud);
                }
            }

            // The configuration is written even when the user had no stored devices.
            FRContext.getCurrentEnv().writeResource(FSConfig.getProviderInstance());
        }
    }
}
