/*
 * Serves the phone or pad launch image by looking up its id in the mobile config. It reads the
 * bytes through the upload action's attachment store and writes them with a type taken from the
 * bytes.
 */
package com.fr.mobile.service;

import com.fr.mobile.FMobileConfig;
import com.fr.mobile.FMobileConfigProvider;
import com.fr.stable.StableUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Sends the launch image the app shows at start: the pad's for "type" pad, else the phone's.
 * Answers 404 when none is set.
 */
public class FSMobileGetLaunchImageAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "getlaunchimage";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        FMobileConfigProvider config = FMobileConfig.getProviderInstance();
        // Any type other than "pad" in any letter case, or none at all, picks the phone image.
        boolean pad = "pad".equalsIgnoreCase(WebUtils.getHTTPRequestParameter(req, "type"));
        byte[] bytes = FSMobileUploadAttachAction.readAttach(pad ? config.getPadLaunchImageID() : config.getPhoneLaunchImageID());
        if (bytes == null) {
            res.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        // The name only carries the file type found in the bytes, so the content type follows the
        // image itself.
        WebUtils.setResourceContentType("launch" + StableUtils.getFileTypeFromBytes(bytes), res);
        OutputStream out = res.getOutputStream();
        out.write(bytes);
        out.flush();
    }
}
