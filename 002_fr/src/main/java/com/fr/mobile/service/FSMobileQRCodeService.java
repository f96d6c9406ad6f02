/*
 * Serves the stored QR code image for op qrcode without a session ID. process puts the image ID
 * last saved in the mobile configuration into the request attribute "id", then runs actionCMD of a
 * new ID instance on the same request and response.
 */
package com.fr.mobile.service;

import com.fr.mobile.FMobileConfig;
import com.fr.stable.fun.impl.NoSessionIDService;
import com.fr.web.core.A.ID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSMobileQRCodeService extends NoSessionIDService {
    public FSMobileQRCodeService() {
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        // The attribute is set before the delegated call runs.
        req.setAttribute("id", FMobileConfig.getProviderInstance().getQrcodeImageID4FS());
        ID action = new ID();
        action.actionCMD(req, res);
    }

    public String actionOP() {
        return "qrcode";
    }
}
