/*
 * Answers a request with an attachment's bytes: the id is taken from the request attribute, else
 * the "id" parameter, then looked up through find. The bytes are written with a content type
 * detected from them. Subclasses override find to read from another source.
 */
package com.fr.web.core.service;

import com.fr.cache.Attachment;
import com.fr.data.cache.AttachmentCacheManager;
import com.fr.stable.StableUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Sends the image kept as the attachment whose id is the request's "id" attribute, else its
 * "id" parameter; an unknown id is answered 404.
 */
public class AttachmentImageAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "ah_image";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        Object id = req.getAttribute("id");
        // A request attribute set earlier takes precedence over the query parameter.
        if (id == null) {
            id = WebUtils.getHTTPRequestParameter(req, "id");
        }
        Attachment attachment = id == null ? null : find(id.toString());
        // An attachment found without bytes is answered 404, like an unknown id.
        if (attachment == null || attachment.getBytes() == null) {
            res.sendError(HttpServletResponse.SC_NOT_FOUND, "No image \"" + id + "\"");
            return;
        }
        byte[] bytes = attachment.getBytes();
        // The type comes from the bytes, not from the id.
        WebUtils.setResourceContentType(StableUtils.getFileTypeFromBytes(bytes), res);
        res.setContentLength(bytes.length);
        OutputStream out = res.getOutputStream();
        out.write(bytes);
        out.flush();
        out.close();
    }

    /**
     * AttachmentDownloadAction overrides this to read from AttachmentSource.
     */
    protected Attachment find(String id) {
        return AttachmentCacheManager.getAttachment(id);
    }
}
