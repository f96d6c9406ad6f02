/*
 * Saves the phone and pad launch image IDs into the mobile configuration for a caller with module
 * privilege 17, then writes the configuration back. Each ID is checked on its own, so one request
 * can update one image and leave the other unchanged.
 */
package com.fr.mobile.service;

import com.fr.base.FRContext;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.mobile.FMobileConfig;
import com.fr.mobile.FMobileConfigProvider;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSMobileSaveLaunchImageAction extends ActionNoSessionCMD {
    public FSMobileSaveLaunchImageAction() {
    }

    public String getCMD() {
        return "savelaunchimage";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userId = ServiceUtils.getCurrentUserID(req);
        if (!UserControl.getInstance().hasModulePrivilege(userId, 17L)) {
            throw new NoPrivilegeException();
        } else {
            String phoneLaunchImageId = WebUtils.getHTTPRequestParameter(req, "phoneid");
            String padLaunchImageId = WebUtils.getHTTPRequestParameter(req, "padid");
            FMobileConfigProvider config = FMobileConfig.getProviderInstance();
            // A value is skipped when it is blank or equals "null" in any case; for example,
            // phoneid="NULL" leaves the stored phone image untouched.
            if (!"null".equalsIgnoreCase(phoneLaunchImageId) && StringUtils.isNotBlank(phoneLaunchImageId)) {
                config.setPhoneLaunchImageID(phoneLaunchImageId);
            }

            if (!"null".equalsIgnoreCase(padLaunchImageId) && StringUtils.isNotBlank(padLaunchImageId)) {
                config.setPadLaunchImageID(padLaunchImageId);
            }

            // The write happens even when neither ID was changed.
            FRContext.getCurrentEnv().writeResource(config);
        }
    }
}
