/*
 * Answers the auth_getspecialdepart command, after checking module privilege 3, with the
 * department list as a JSON array. Before reading, it asks the plugin cache processor, if one is
 * registered, to rebuild its department cache so the list reflects current data. With grade
 * authority on, only departments the caller has privilege over are returned; otherwise all are.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.fs.control.DepartmentControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.fun.PlatformDBCacheProcessor;
import com.fr.fs.plugin.ExtraPlatformClassManager;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONArray;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSetAuthGetSpecialDepartAction extends ActionNoSessionCMD {
    @Override
    public String getCMD() {
        return "auth_getspecialdepart";
    }

    @Override
    public void actionCMD(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws Exception {
        long username_id = ServiceUtils.getCurrentUserID(httpServletRequest);
        if (!UserControl.getInstance().hasModulePrivilege(username_id, 3L)) {
            throw new NoPrivilegeException();
        }
        extraReInit();
        JSONArray departs = null;

        if (FSConfig.getProviderInstance().getAuthorizeAttr().isGradeAuthority() == false) {
            departs = DepartmentControl.getInstance().getAllDepartmentInfo(false);
        } else {
            departs = DepartmentControl.getInstance().getDepartmentInfoPrivilege(username_id, false);
        }

        PrintWriter pw = WebUtils.createPrintWriter(httpServletResponse);
        pw.print(departs.toString());
        pw.flush();
        pw.close();
    }

    private void extraReInit() {
        PlatformDBCacheProcessor processor = ExtraPlatformClassManager.getInstance().getDbCacheProcessor();
        // With no registered processor there is no plugin cache to refresh, so the step is
        // skipped.
        if (processor != null) {
            processor.reinitDepartmentCache();
        }
    }
}
