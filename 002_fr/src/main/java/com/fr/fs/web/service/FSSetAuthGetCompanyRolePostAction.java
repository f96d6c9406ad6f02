/*
 * Lists the posts under a department as JSON objects with postName and postId, for callers holding
 * module privilege 3. It loads every company role of the department, skips the role whose post ID
 * is the "all posts" ID, and resolves each remaining role's post through PostControl.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.Post;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.PostControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 根据部门获取岗位
 */

public class FSSetAuthGetCompanyRolePostAction extends ActionNoSessionCMD {
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long currentId = ServiceUtils.getCurrentUserID(req);
        if (!UserControl.getInstance().hasModulePrivilege(currentId, 3L)) {
            throw new NoPrivilegeException();
        }

        JSONArray uRoleResult = new JSONArray();
        String departid = WebUtils.getHTTPRequestParameter(req, "departid");
        // departid is parsed with Long.valueOf, so a missing or non-numeric value throws
        // NumberFormatException.
        List roles = FSConfig.getProviderInstance().getControl().getCompanyRoleDAO().findByDepartment(Long.valueOf(departid));
        for (int i = 0; i < roles.size(); i++) {
            CompanyRole role = (CompanyRole) roles.get(i);
            if (role.getPostId() == CompanyRoleControl.getInstance().getPostAllID()) {
                continue;
            }
            Post post = PostControl.getInstance().getPost(role.getPostId());
            JSONObject json = new JSONObject();
            json.put("postName", post.getPostname());
            // postId is sent as a string. Order follows the DAO's role list, and a department with
            // several roles on the same post lists that post once per role.
            json.put("postId", post.getId() + "");
            uRoleResult.put(json);
        }

        // The writer is created only after the whole array is built, so a failure partway writes
        // nothing.
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(uRoleResult);
        writer.flush();
        writer.close();
    }

    /**
     * 动作名
     *
     * @return 动作名
     */
    @Override

    public String getCMD() {
        return "auth_getjrole_post";
    }
}
