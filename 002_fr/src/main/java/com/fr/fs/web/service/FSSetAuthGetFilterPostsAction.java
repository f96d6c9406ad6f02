/*
 * Answers the auth_getfilterposts command, after checking module privilege 3, with a JSON array of
 * posts whose name contains the optional keyword. Each post is flagged inDepart true when the
 * given department has a company role using that post. The post IDs of the department's company
 * roles are first collected into a set, then the full post list is walked once to filter and flag.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.Post;
import com.fr.fs.control.PostControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSetAuthGetFilterPostsAction extends ActionNoSessionCMD {
    @Override
    public void actionCMD(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws Exception {
        long currentUserID = ServiceUtils.getCurrentUserID(httpServletRequest);
        if (!UserControl.getInstance().hasModulePrivilege(currentUserID, 3L)) {
            throw new NoPrivilegeException();
        }
        String departID = WebUtils.getHTTPRequestParameter(httpServletRequest, "departid");
        String keyWord = WebUtils.getHTTPRequestParameter(httpServletRequest, "keyword");

        PrintWriter pw = WebUtils.createPrintWriter(httpServletResponse);

        List<Post> post_checked = PostControl.getInstance().getAllPost(false);

        Set<Long> post_ids = new HashSet();

        // Without departid no post is flagged, but the filtered list is still returned; a
        // non-numeric departid makes Long.valueOf throw.
        if (departID != null) {
            List<CompanyRole> companies = FSConfig.getProviderInstance().getControl().getCompanyRoleDAO().findByDepartment(Long.valueOf(departID));
            for (CompanyRole company : companies) {
                post_ids.add(company.getPostId());
            }
        }

        JSONArray jsonPosts = new JSONArray();
        int postSize = post_checked.size();
        for (int i = 0; i < postSize; i++) {
            Post post = post_checked.get(i);

            // The keyword match is case-sensitive, and a missing keyword keeps every post.
            if (keyWord == null || post.getPostname().contains(keyWord)) {
                JSONObject jo = post.createJSONConfig();

                if (post_ids.contains(post.getId())) {
                    jo.put("inDepart", true);
                }
                jsonPosts.put(jo);
            }
        }

        pw.print(jsonPosts.toString());
        pw.flush();
        pw.close();
    }

    @Override
    public String getCMD() {
        return "auth_getfilterposts";
    }
}
