/*
 * Changes a permission role and the reports it may submit, picking the action from the state
 * parameter. State 2 removes the role. State 1 adds it with a new empty Allocation. Any other
 * state renames the role when newRoleName is given, or else loads its existing allocation. When an
 * allocation is obtained, the report paths in reports_add and reports_remove are applied to it.
 * Errors are logged, not rethrown, and the filter is always finished in the finally block.
 */
package com.fr.web.core.cmd;

import com.fr.base.FRContext;
import com.fr.json.JSONArray;
import com.fr.privilege.Authority;
import com.fr.privilege.allocation.Allocation;
import com.fr.privilege.allocation.AuthorityAllocation;
import com.fr.privilege.allocation.FileFrag;
import com.fr.privilege.filter.AuthorityControlFilter;
import com.fr.privilege.filter.AuthorityRoleDAOManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 修改设置权限ACL角色
 */
public class PrivilegeRoleCMD extends ActionNoSessionCMD {

    /**
     * State codes compared against the parsed state parameter; 0 is the fallback branch for any
     * value other than 1 or 2.
     */
    private static int STATE_MODIFY = 0;
    private static int STATE_ADD = 1;
    private static int STATE_REMOVE = 2;

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {

        AuthorityControlFilter filter = AuthorityRoleDAOManager.getAuthControlFilter(true);

        try {
            String oldRoleName = WebUtils.getHTTPRequestParameter(req, "roleName");
            String newRoleName = WebUtils.getHTTPRequestParameter(req, "newRoleName");
            // A missing or non-numeric state throws here and ends up logged by the catch block, so
            // nothing changes.
            int state = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "state"));
            String reportsAdd = WebUtils.getHTTPRequestParameter(req, "reports_add");
            String reportsRemove = WebUtils.getHTTPRequestParameter(req, "reports_remove");
            if (state == STATE_REMOVE) {
                AuthorityRoleDAOManager.removeAuthorityRole(filter, new Authority(oldRoleName), false);
            } else {
                // 要么是新增, 要么是修改报表权限, 要么是修改
                Allocation allocation = null;
                // The new role gets a fresh Allocation that the report lists below fill in.
                if (state == STATE_ADD) {
                    allocation = new Allocation();
                    AuthorityRoleDAOManager.addAuthorityRole(filter, new Authority(newRoleName), allocation, true, false);
                } else if (newRoleName != null) {
                    // Renaming returns the role's allocation, so report changes in the same
                    // request apply under the new name.
                    allocation = AuthorityRoleDAOManager.changeAuthorityRoleName(filter, oldRoleName, newRoleName, false);
                } else {
                    AuthorityAllocation authorityAllocation = AuthorityRoleDAOManager.getAuthorityAllocation(filter, oldRoleName);
                    if (authorityAllocation != null) {
                        allocation = authorityAllocation.getAllocation();
                    }
                }
                // With no allocation, for example an unknown role in the modify branch, the report
                // lists are ignored.
                if (allocation != null) {
                    JSONArray addbar = new JSONArray(reportsAdd);
                    JSONArray removebar = new JSONArray(reportsRemove);
                    int i;
                    for (i = 0; i < addbar.length(); i++) {//添加报表
                        allocation.addExcelSubmit(new FileFrag(addbar.getString(i), false));
                    }
                    for (i = 0; i < removebar.length(); i++) {//移除报表
                        allocation.removeExcelSubmit(new FileFrag(removebar.getString(i), false));
                    }
                }
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        } finally {
            // Runs on success and on failure alike, so the filter obtained at the start is always
            // ended.
            AuthorityRoleDAOManager.doEnd(filter);
        }
    }

    @Override
    public String getCMD() {
        return "set_pl_role";
    }

}
