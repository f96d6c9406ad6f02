/*
 * Answers the auth_getalluserinfo command with one page of users as JSON of the form {total,
 * users}, where each user carries its role names and its department-post assignments. actionCMD
 * checks module privilege 3 and parses startIdx and count. getFilterUserInfo slices the filtered
 * list, getFilterAuthUser chooses which users are visible and applies the keyword, and addJob
 * builds the depart text. A post-name map lives for one request, so a post repeated across the
 * page is looked up once.
 */
package com.fr.fs.web.service;

import com.fr.data.dao.RelationObject;
import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.Post;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.DepartmentControl;
import com.fr.fs.control.PostControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSetAuthGetFilterUserInfoAction extends ActionNoSessionCMD {
    @Override
    public void actionCMD(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws Exception {
        PrintWriter pw = WebUtils.createPrintWriter(httpServletResponse);
        long current_userID = ServiceUtils.getCurrentUserID(httpServletRequest);
        if (!UserControl.getInstance().hasModulePrivilege(current_userID, 3L)) {
            throw new NoPrivilegeException();
        }
        String startIdx = WebUtils.getHTTPRequestParameter(httpServletRequest, "startIdx");
        String count = WebUtils.getHTTPRequestParameter(httpServletRequest, "count");

        String keyWord = WebUtils.getHTTPRequestParameter(httpServletRequest, "keyword");

        // Missing or empty startIdx and count default to 0. A count of 0 returns no users but
        // still reports the total, and non-numeric values make Integer.valueOf throw.
        int startIndex = 0;
        int offset = 0;

        if (StringUtils.isNotEmpty(startIdx)) {
            startIndex = Integer.valueOf(startIdx);
        }

        if (StringUtils.isNotEmpty(count)) {
            offset = Integer.valueOf(count);
        }

        pw.print(getFilterUserInfo(current_userID, startIndex, offset, keyWord).toString());
        pw.flush();
        pw.close();
    }

    @Override
    public String getCMD() {
        return "auth_getalluserinfo";
    }

    private JSONObject getFilterUserInfo(long current_userID, int startIndex, int offset, String keyWord) throws Exception {
        JSONObject jo = new JSONObject();

        List<User> allUsers = getFilterAuthUser(current_userID, keyWord);
        // The page is clamped to the list end. With startIdx 20 and count 10 over 25 users,
        // indices 20 to 24 are returned, and a start past the end leaves the loop empty.
        int endIndex = Math.min((offset + startIndex), allUsers.size());
        Map<Long, String> postName_idMap = new HashMap<Long, String>(32);
        JSONArray job = new JSONArray();

        // A negative start returns no users rather than failing in allUsers.get.
        if (startIndex >= 0) {
            for (int i = startIndex; i < endIndex; i++) {
                User u = allUsers.get(i);
                JSONObject jo_useRoleAndJob = u.createUnEditInfoJSONConfig();
                // The user's role names are joined with "; " into a single role string.
                jo_useRoleAndJob.put("role", StableUtils.join(UserControl.getInstance().getAllSRoleNames(u.getId()).toList(), "; "));
                addJob(u, postName_idMap, jo_useRoleAndJob);

                job.put(jo_useRoleAndJob);
            }
        }

        // total counts all matching users, not only the current page, so the client can work out
        // the number of pages.
        jo.put("total", allUsers.size());
        jo.put("users", job);

        return jo;
    }

    private List<User> getFilterAuthUser(long current_userID, String keyWord) throws Exception {
        List<User> allUsers;

        // With grade authority on, only users the caller may manage are listed; otherwise all
        // users are.
        if (!FSConfig.getProviderInstance().getAuthorizeAttr().isGradeAuthority()) {
            allUsers = UserControl.getInstance().findAllUser();
        } else {
            allUsers = UserControl.getInstance().findAllAuthUser(current_userID);
        }

        if (StringUtils.isEmpty(keyWord)) {
            return allUsers;
        }
        List<User> list = new ArrayList<User>();
        for (int i = 0, len = allUsers.size(); i < len; i++) {
            User user = allUsers.get(i);
            JSONObject jsonInfo = user.createUnEditInfoJSONConfig();
            // Matching runs on the JSON view of each user, so the fields searched are the ones the
            // client sees.
            if (isKeywordInUserInfo(jsonInfo, keyWord)) {
                list.add(user);
            }
        }

        return list;
    }

    private void addJob(User user, Map<Long, String> postName, JSONObject userJSON) throws Exception {

        Set<RelationObject> set = UserControl.getInstance().getJobs(user.getId());

        // Each assignment pairs a department ID with a post ID, and an entry whose department has
        // no display name is skipped.
        if (set != null) {
            String departName = "";
            for (RelationObject relationObject : set) {
                long departID = (Long) relationObject.getValue(Department.class);
                String department = DepartmentControl.getInstance().getDepartmentShowName(departID, ",");
                if (department != null) {
                    String department_postName;
                    String postN;
                    // Post names are cached in the per-request map. A post whose name lookup
                    // returns null is skipped and not cached, so it is looked up again for the
                    // next user.
                    if ((postN = postName.get(relationObject.getValue(Post.class))) == null) {
                        if ((postN = PostControl.getInstance().getPostName((Long) relationObject.getValue(Post.class))) != null) {
                            postName.put((Long) relationObject.getValue(Post.class), postN);
                            department_postName = department + "-" + postN;
                            departName += (department_postName + " ");
                        }
                    } else {
                        department_postName = department + "-" + postN;
                        departName += (department_postName + " ");
                    }
                }
            }
            // Entries are joined as "department-post " with a trailing space, and depart is only
            // set when at least one entry was built.
            if (StringUtils.isNotBlank(departName)) {
                userJSON.put("depart", departName);
            }
        }
    }

    private boolean isKeywordInUserInfo(JSONObject jsonInfo, String word) {
        // This is a case-insensitive substring match over username, realname, mobile and email,
        // with a missing field treated as empty. It is only called after the keyword was checked
        // to be non-empty.
        if (jsonInfo.optString("username", "").toLowerCase().contains(word.toLowerCase())) {
            return true;
        }
        if (jsonInfo.optString("realname", "").toLowerCase().contains(word.toLowerCase())) {
            return true;
        }
        if (jsonInfo.optString("mobile", "").toLowerCase().contains(word.toLowerCase())) {
            return true;
        }
        if (jsonInfo.optString("email", "").toLowerCase().contains(word.toLowerCase())) {
            return true;
        }
        return false;
    }
}
