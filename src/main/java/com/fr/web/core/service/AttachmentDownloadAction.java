package com.fr.web.core.service;

import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;

/**
 * Sends the bytes of the attachment "id" this node keeps, as another node asks for it; an id
 * kept here is not looked for on other nodes.
 */
public class AttachmentDownloadAction extends AttachmentImageAction {

    @Override
    public String getCMD() {
        return "ah_download";
    }

    @Override
    protected Attachment find(String id) {
        // Only the attachment source here is asked; answering and the 404 stay as in the base
        // class.
        return AttachmentSource.getAttachment(id);
    }
}
