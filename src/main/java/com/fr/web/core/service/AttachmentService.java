package com.fr.web.core.service;

import com.fr.stable.fun.impl.NoSessionIDService;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The service of op "fr_attach", which the nodes of a cluster ask for the attachments they made;
 * it needs no report session.
 */
public class AttachmentService extends NoSessionIDService {

    /**
     * Only "ah_download" is listed, so "ah_image" through this service gets 404 unless a plugin
     * adds it.
     */
    private static final ActionCMD[] ACTIONS = new ActionCMD[]{new AttachmentDownloadAction()};

    @Override
    public String actionOP() {
        return "fr_attach";
    }

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        // The op given here is not passed on; the dispatcher reads "op" from the request again.
        WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, ACTIONS);
    }
}
