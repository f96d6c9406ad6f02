/*
 * Serves the latest QR image without a session under the op "qrcode". It puts the attachment id
 * saved by FSMobileQRCodeAction into the request attribute "id" and delegates to
 * AttachmentImageAction.
 */
package com.fr.mobile.service;

import com.fr.mobile.FMobileConfig;
import com.fr.stable.fun.impl.NoSessionIDService;
import com.fr.web.core.service.AttachmentImageAction;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 输出移动端服务器地址的二维码图片
 */
public class FSMobileQRCodeService extends NoSessionIDService {

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        req.setAttribute("id", FMobileConfig.getProviderInstance().getQrcodeImageID4FS());

        new AttachmentImageAction().actionCMD(req, res);
    }

    @Override
    public String actionOP() {
        return "qrcode";
    }
}
