/*
 * Returns a JSON array with the non-editable info of each user placed in a given department and
 * post. actionCMD checks that the caller holds module privilege 3 and reads the two IDs from the
 * request. It then delegates to getUserInfo, which fetches the user ID set for that
 * department–post pair and converts each user it finds to JSON.
 */
package com.fr.fs.web.service;

import com.fr.fs.base.entity.User;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取指定部门岗位下的员工信息
 */

public class FSSetAuthGetAllEmployeeAction extends ActionNoSessionCMD {
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userid = ServiceUtils.getCurrentUserID(req);
        // The check runs before the writer is created, so a refused caller gets
        // NoPrivilegeException and nothing is written.
        if (!UserControl.getInstance().hasModulePrivilege(userid, 3L)) {
            throw new NoPrivilegeException();
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        // Long.valueOf throws NumberFormatException when departid or postid is missing or not
        // numeric.
        long departid = Long.valueOf(WebUtils.getHTTPRequestParameter(req, "departid"));
        long postid = Long.valueOf(WebUtils.getHTTPRequestParameter(req, "postid"));
        JSONArray jaUserResult = getUserInfo(departid, postid);
        writer.print(jaUserResult);
        writer.flush();
        writer.close();
    }

    private JSONArray getUserInfo(long departid, long postid) throws Exception {
        JSONArray jaUserResult = new JSONArray();
        Set userids = UserControl.getInstance().getDepartPostUsers(departid, postid);
        // A null set yields an empty array "[]", not an error.
        if (userids != null) {
            for (Iterator it = userids.iterator(); it.hasNext(); ) {
                // Elements are cast to Long; an ID whose user lookup returns null is skipped
                // without notice.
                long userid = ((Long) it.next()).longValue();
                User u = UserControl.getInstance().getUser(userid);
                if (u != null) {
                    JSONObject jo = u.createUnEditInfoJSONConfig();
                    jaUserResult.put(jo);
                }
            }
        }
        return jaUserResult;
    }

    /**
     * 动作名
     *
     * @return 动作名
     */
    @Override

    public String getCMD() {
        return "auth_getallemployee";
    }
}
