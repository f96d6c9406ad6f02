/*
 * Handles the "fs_get_homepage_roles" command, which lists the roles that hold view settings for a
 * given home page. For id "0" it replies with one object holding the system home page URL. For any
 * other id it loads the departments and custom roles UserControl reports for the current user.
 * addCompanyRole and addCustomRole then scan every role, keep those that hasDepOrCRolePrivilege
 * matches against that list, and add one object per privilege record for the requested page.
 * Company-role objects come first in the array.
 */
package com.fr.fs.web.service;

import com.fr.data.dao.DAOBean;
import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.RoleHomePagePrivilege;
import com.fr.fs.control.CompanyRoleControl;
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
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSManagerGetHomePageRolesAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "fs_get_homepage_roles";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userID = ServiceUtils.getCurrentUserID(req);

        if(!UserControl.getInstance().hasModulePrivilege(userID, 14L)) {
            throw new NoPrivilegeException();
        }
        String homepageId = WebUtils.getHTTPRequestParameter(req, "homepageId");
        // A missing or empty id returns with nothing written to the response.
        if (StringUtils.isEmpty(homepageId)) {
            return;
        }
        JSONArray array = new JSONArray();

        // Compared as a string, so only exactly "0" selects the default page.
        if (ComparatorUtils.equals(homepageId, String.valueOf(0))) {
            JSONObject jo = new JSONObject();
            jo.put("homepageUrl", FSConfig.getProviderInstance().getSystemAttr().getHomePageURL());
            array.put(jo);
        } else {
            JSONArray depAndCRoleInfo = UserControl.getInstance().getAllDepAndCRoleInfo(userID);
            addCompanyRole(array, homepageId, depAndCRoleInfo);
            addCustomRole(array, homepageId, depAndCRoleInfo);
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);

        writer.print(array);
        writer.flush();
        writer.close();
    }

    private void addCompanyRole(JSONArray array, String homepageId, JSONArray depAndCRole) throws Exception {
        List<CompanyRole> roleList = CompanyRoleControl.getInstance().getAllCompanyRole();
        for (CompanyRole companyRole : roleList) {
            if (!hasDepOrCRolePrivilege(companyRole, depAndCRole)) {
                continue;
            }
            List<RoleHomePagePrivilege> hpList = CompanyRoleControl.getInstance().getAllHomePagePrivileges(companyRole.getId());
            for (RoleHomePagePrivilege roleHomePagePrivilege : hpList) {
                // The privilege's home page id is turned into a string before comparing, so a
                // request id of "07" does not match page 7.
                if (ComparatorUtils.equals(homepageId, String.valueOf(roleHomePagePrivilege.getHomePageId()))) {
                    JSONObject jo = new JSONObject();
                    jo.put("view", roleHomePagePrivilege.getView());
                    jo.put("departmentId", companyRole.getDepartmentId());
                    jo.put("postId", companyRole.getPostId());
                    // The id is the fixed string followed by the post id, e.g. post 12 gives
                    // "1008612".
                    jo.put("id", "10086" + companyRole.getPostId());
                    array.put(jo);
                }
            }
        }
    }

    private void addCustomRole(JSONArray array, String homepageId, JSONArray depAndCRole) throws Exception {
        List<CustomRole> roleList = CustomRoleControl.getInstance().getAllCustomRole();
        for (CustomRole customRole : roleList) {
            if (!hasDepOrCRolePrivilege(customRole, depAndCRole)) {
                continue;
            }
            List<RoleHomePagePrivilege> hpList = CustomRoleControl.getInstance().getAllHomePagePrivileges(customRole.getId());
            for (RoleHomePagePrivilege roleHomePagePrivilege : hpList) {
                if (ComparatorUtils.equals(homepageId, String.valueOf(roleHomePagePrivilege.getHomePageId()))) {
                    JSONObject jo = new JSONObject();
                    jo.put("view", roleHomePagePrivilege.getView());
                    // Custom-role objects carry the role's own id, and no department or post
                    // fields.
                    jo.put("id", customRole.getId());
                    array.put(jo);
                }
            }
        }
    }

    /**
     * Matches a role against the user's department and role list. Entries without "id" are
     * skipped. An entry with "departmentid" matches a company role of that department, e.g.
     * departmentid 5 matches a role in department 5. Any other entry matches a custom role whose
     * name equals its "text", which defaults to empty. Returns false when nothing matches,
     * including for an empty list.
     */
    private boolean hasDepOrCRolePrivilege(DAOBean bean, JSONArray jsonArray) throws Exception {
        for (int i = 0, len = jsonArray.length(); i < len; i++) {
            JSONObject jo = jsonArray.getJSONObject(i);
            if (jo.has("id")) {
                if (jo.has("departmentid")) {
                    long depId = jo.getLong("departmentid");
                    if (bean instanceof CompanyRole && depId == ((CompanyRole) bean).getDepartmentId()) {
                        return true;
                    }
                } else {
                    String roleName = jo.optString("text", StringUtils.EMPTY);
                    if (bean instanceof CustomRole && ComparatorUtils.equals(roleName, ((CustomRole) bean).getRolename())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
