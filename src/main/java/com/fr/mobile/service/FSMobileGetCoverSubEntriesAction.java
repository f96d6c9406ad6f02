package com.fr.mobile.service;

import com.fr.fs.cache.EntryTreeFolderNode;
import com.fr.fs.control.EntryControl;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.json.JSONArray;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Lists, with their covers, the entries under folder "id" (the top folder when blank) that the
 * current user may see, for the mobile app's cover view.
 */
public class FSMobileGetCoverSubEntriesAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "get_cover_sub_entries";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // The entries are filtered for this user, so the same folder can list differently for
        // different users.
        long userID = ServiceUtils.getCurrentUserID(req);
        String id = WebUtils.getHTTPRequestParameter(req, "id");
        // Surrounding spaces are trimmed, but an id that is not a number throws
        // NumberFormatException.
        EntryTreeFolderNode node = StringUtils.isBlank(id) ? EntryControl.getInstance().getRootNode()
                : EntryControl.getInstance().getFolderNode(Long.parseLong(id.trim()));
        // An unknown folder answers an empty list instead of an error.
        JSONArray entries = node == null ? new JSONArray() : node.createAllEntryJSONArray(userID, false);
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(entries);
        writer.flush();
        writer.close();
    }
}
