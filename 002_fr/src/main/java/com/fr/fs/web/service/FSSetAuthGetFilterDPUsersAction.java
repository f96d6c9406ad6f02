/*
 * Answers the auth_getfilterusers command with a JSON array of every user whose username or real
 * name contains the optional keyword, each marked inDepart true when it belongs to the chosen
 * group. actionCMD checks that the caller holds module privilege 3 or 18 and parses the pending
 * addlist and dellist ID sets. It then picks the group: a department plus post when both IDs are
 * usable, otherwise a custom role by name. Both filter methods apply the same membership rule, so
 * the client sees its unsaved edits reflected in the flags.
 */
package com.fr.fs.web.service;

import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSetAuthGetFilterDPUsersAction extends ActionNoSessionCMD {
    @Override
    public void actionCMD(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws Exception {
        long currentUserID = ServiceUtils.getCurrentUserID(httpServletRequest);
        // Either of the two module privileges is enough; a caller lacking both fails before any
        // parameter is read.
        if (!UserControl.getInstance().hasModulePrivilege(currentUserID, 3L)
                && !UserControl.getInstance().hasModulePrivilege(currentUserID, 18L)) {
            throw new NoPrivilegeException();
        }
        JSONArray jsonUsers = new JSONArray();
        String departID = WebUtils.getHTTPRequestParameter(httpServletRequest, "departid");
        String postID = WebUtils.getHTTPRequestParameter(httpServletRequest, "postid");
        String keyWord = WebUtils.getHTTPRequestParameter(httpServletRequest, "keyword");
        String roleName = WebUtils.getHTTPRequestParameter(httpServletRequest, "roleName");
        String addList = WebUtils.getHTTPRequestParameter(httpServletRequest, "addlist");
        String delList = WebUtils.getHTTPRequestParameter(httpServletRequest, "dellist");
        // These hold comma-separated IDs of users added or removed on the client but not yet
        // saved. A missing or empty list leaves its set empty, and any non-numeric entry makes
        // Long.valueOf throw NumberFormatException, failing the request.
        Set<Long> addSet = new HashSet();
        Set<Long> delSet = new HashSet();

        if (StringUtils.isNotEmpty(addList)) {
            String[] addUserIDs = addList.split(",");
            for (String addUserID : addUserIDs) {
                addSet.add(Long.valueOf(addUserID));
            }
        }

        if (StringUtils.isNotEmpty(delList)) {
            String[] delUserIDs = delList.split(",");
            for (String delUserID : delUserIDs) {
                delSet.add(Long.valueOf(delUserID));
            }
        }

        // Department and post take priority over roleName; if neither branch applies the response
        // is an empty array [].
        if (validID(departID, postID)) {
            filterCompanyUser(currentUserID, departID, postID, keyWord, jsonUsers, addSet, delSet);
        } else if (roleName != null) {
            filterCustomUser(currentUserID, roleName, keyWord, jsonUsers, addSet, delSet);
        }

        PrintWriter pw = WebUtils.createPrintWriter(httpServletResponse);
        pw.print(jsonUsers.toString());
        pw.flush();
        pw.close();
    }

    private boolean validID(String departID, String postID) {
        // The post ID may arrive as the literal text "null", which is treated the same as a
        // missing post.
        return departID != null && postID != null && !ComparatorUtils.equals(postID, "null");
    }

    private void filterCompanyUser(long currentUserID, String departID, String postID, String keyWord, JSONArray jsonUsers, Set<Long> addSet, Set<Long> delSet) throws Exception {
        long departID_L = Long.valueOf(departID);
        long postID_L = Long.valueOf(postID);
        List<User> authUser = UserControl.getInstance().findAllUser();
        // A null user list yields an empty result, and getDepartPostUsers is only queried when
        // there are users to mark.
        if (authUser != null) {
            Set<Long> usersIDs = UserControl.getInstance().getDepartPostUsers(departID_L, postID_L);
            for (User user : authUser) {
                if (containKeyword(user, keyWord)) {
                    continue;
                }
                JSONObject jo = user.createUnEditInfoJSONConfig();
                long userID = user.getId();

                // Membership is stored membership plus pending additions, minus pending removals.
                // For example, stored {1,2}, addlist "3" and dellist "2" mark users 1 and 3.
                if ((usersIDs.contains(userID) || addSet.contains(userID)) && !delSet.contains(userID)) {
                    jo.put("inDepart", true);
                }
                jsonUsers.put(jo);
            }
        }
    }

    private void filterCustomUser(long currentUserID, String roleName, String keyWord, JSONArray jsonUsers, Set<Long> addSet, Set<Long> delSet) throws Exception {
        List<User> authUser = UserControl.getInstance().findAllUser();
        CustomRole cr = CustomRoleControl.getInstance().findByCustomRoleName(roleName);
        // An unknown role name leaves the stored member set empty, so only users in addlist and
        // not in dellist get inDepart.
        Set<Long> usersIDs = new HashSet();
        if (cr != null) {
            usersIDs = CustomRoleControl.getInstance().getUsersID(cr.getId());
        }
        for (User user : authUser) {
            if (containKeyword(user, keyWord)) {
                continue;
            }
            JSONObject jo = user.createUnEditInfoJSONConfig();
            long userID = user.getId();
            //应包括新添加的用户，排除已删除的用户
            if ((usersIDs.contains(userID) || addSet.contains(userID)) && !delSet.contains(userID)) {
                jo.put("inDepart", true);
            }
            jsonUsers.put(jo);
        }
    }

    private boolean containKeyword(User user, String keyWord) {
        // Returns true when the user should be skipped: a keyword is given and neither the
        // username nor a non-null real name contains it, matched case-sensitively. A null keyword
        // keeps every user.
        return !((keyWord == null || user.getUsername().contains(keyWord))
                || (user.getRealname() != null && user.getRealname().contains(keyWord)));
    }

    @Override
    public String getCMD() {
        return "auth_getfilterusers";
    }
}
