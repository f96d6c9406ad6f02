package com.fr.fs.web.service;

import com.fr.fs.control.UserControl;
import com.fr.fs.privilege.base.FSPrivilegeTools;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONArray;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Lists the users who may view an entry (request parameter "id": the entry's type digit followed
 * by its id); needs the privilege management module.
 */
public class FSSetAuthGetEntryUsersAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "auth_getentryusers";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userId = ServiceUtils.getCurrentUserID(req);
        // The privilege check comes first, so a user without the module gets NoPrivilegeException
        // and nothing about the entry is looked up.
        if (!UserControl.getInstance().hasModulePrivilege(userId, 18L)) {
            throw new NoPrivilegeException();
        }
        String entryId = WebUtils.getHTTPRequestParameter(req, "id");
        // The id is passed on as one string. A FileEntry (type 1) with id 25 is sent as "125".
        JSONArray users = FSPrivilegeTools.getInstance().getEntryUsers(entryId);
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(users.toString());
        writer.flush();
        writer.close();
    }
}
