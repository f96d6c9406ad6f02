/*
 * Answers the auth_getTemplatePrivilege command, after checking module privilege 18, with a JSON
 * object describing the active template privilege filter. rType holds the filter ID and, for
 * filter 2, keyUrl holds its key URL. If a plugin cache processor is registered, its role cache is
 * rebuilt first so the reply reflects current roles.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.UserControl;
import com.fr.fs.fun.PlatformDBCacheProcessor;
import com.fr.fs.plugin.ExtraPlatformClassManager;
import com.fr.fs.privilege.auth.DigitalSignPrivilegeFilter;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.base.PrivilegeFilter;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSetAuthGetTemplatePrivilegeAction extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws Exception {
        long currentUserID = ServiceUtils.getCurrentUserID(httpServletRequest);
        if (!UserControl.getInstance().hasModulePrivilege(currentUserID, 18L)) {
            throw new NoPrivilegeException();
        }
        extraReInit();
        PrivilegeFilter filter = PrivilegeManager.getProviderInstance().getPrivilegeFilter();
        // When no privilege filter is configured, the client receives -1 as rType.
        int filterType = -1;
        if (filter != null) {
            filterType = filter.getID();
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("rType", filterType);
        // 2: digital sign privilege filter
        if (filterType == 2) {
            // The cast relies on ID 2 belonging to DigitalSignPrivilegeFilter.
            jsonObject.put("keyUrl", ((DigitalSignPrivilegeFilter) filter).getKeyURL());
        }

        PrintWriter pw = WebUtils.createPrintWriter(httpServletResponse);
        // print writes the object's string form, which is the same JSON text that toString gives.
        pw.print(jsonObject);
        pw.flush();
        pw.close();
    }

    @Override
    public String getCMD() {
        return "auth_getTemplatePrivilege";
    }

    private void extraReInit(){
        PlatformDBCacheProcessor processor = ExtraPlatformClassManager.getInstance().getDbCacheProcessor();
        // With no registered processor there is no role cache to rebuild, so the step is skipped.
        if (processor != null) {
            processor.reinitRoleCache();
        }
    }
}
