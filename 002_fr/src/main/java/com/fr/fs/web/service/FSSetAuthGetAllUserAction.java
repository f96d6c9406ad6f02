/*
 * Lists, as a JSON array, the users the caller may grant authority to, filtered by a keyword and
 * optionally by login type. actionCMD requires both module privilege 3 and module privilege 18. It
 * takes the keyword from the last comma-separated segment of dataFilter. It keeps each user from
 * findAllAuthUser whose username or real name contains the keyword, ignoring case, and who is not
 * excluded by isUserExcluded. On request it appends the root manager's names.
 */
package com.fr.fs.web.service;

import com.fr.fs.base.entity.User;
import com.fr.fs.control.LoginUserControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.privilege.PrivilegeManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取当前用户可授权的用户,按关键字过滤后显示在页面上
 */
public class FSSetAuthGetAllUserAction extends ActionNoSessionCMD {
    @Override

    public String getCMD() {
        return "auth_getallusers";
    }

    @Override

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter writer = WebUtils.createPrintWriter(res);
        long userId = ServiceUtils.getCurrentUserID(req);
        if (!UserControl.getInstance().hasModulePrivilege(userId, 3L) || !UserControl.getInstance().hasModulePrivilege(userId, 18L)) {
            throw new NoPrivilegeException();
        }
        String dataFilter = WebUtils.getHTTPRequestParameter(req, "dataFilter");
        String data;
        if (dataFilter == null) {
            // With no filter the keyword is empty, and every username contains "", so no user is
            // dropped by keyword.
            data = "";
        } else {
            // Both ASCII and full-width commas separate terms, and the later one wins. For
            // "ann，bob,cy" the two indices are 3 and 7, so data is "cy". With no separator both
            // are -1, and substring(0) keeps the whole string.
            int index = Math.max(dataFilter.lastIndexOf(","), dataFilter.lastIndexOf("，"));
            data = dataFilter.substring(index + 1);
        }
        String exclude = WebUtils.getHTTPRequestParameter(req, "exclude");
        List<User> userList = UserControl.getInstance().findAllAuthUser(userId);
        JSONArray temp = new JSONArray();
        for (User user : userList) {
            // The JSON is built for every user, including those the filter then drops.
            JSONObject jo = user.createUnEditInfoJSONConfig();
            if (isKeywordInUserInfo(user, data) && !isUserExcluded(user, exclude)) {
                temp.put(jo);
            }
        }
        // The root entry is appended after filtering, so it is never keyword-matched or excluded,
        // and it carries only username and realname.
        if (ComparatorUtils.equals(WebUtils.getHTTPRequestParameter(req, "includeroot"), "true")) {
            JSONObject jo = new JSONObject();
            jo.put("username", PrivilegeManager.getProviderInstance().getRootManagerName());
            jo.put("realname", PrivilegeManager.getProviderInstance().getRootManagerRealname());
            temp.put(jo);
        }
        writer.print(temp.toString());
        writer.flush();
        writer.close();
    }

    private boolean isKeywordInUserInfo(User user, String data) {
        return containsNoCase(user.getUsername(), data) || containsNoCase(user.getRealname(), data);
    }

    private boolean containsNoCase(String str1, String str2) {
        // Both strings are upper-cased before contains, so "ann" matches "ANNA".
        return str1.toUpperCase().contains(str2.toUpperCase());
    }

    private boolean isUserExcluded(User user, String exclude) {
        // exclude is compared ignoring case. "fs_login" drops users for whom hasFSLoginUser is
        // true, and "mobile_login" drops those for whom hasMobileLoginUser is true. Any other
        // value, null included, excludes nobody.
        if (ComparatorUtils.equalsIgnoreCase(exclude, "fs_login")) {
            return LoginUserControl.hasFSLoginUser(user.getUsername());
        } else if (ComparatorUtils.equalsIgnoreCase(exclude, "mobile_login")) {
            return LoginUserControl.hasMobileLoginUser(user.getUsername());
        }
        return false;
    }
}
