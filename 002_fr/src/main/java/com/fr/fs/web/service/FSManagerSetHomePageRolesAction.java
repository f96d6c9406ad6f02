/*
 * Updates home page settings for roles, or the system-wide home page URL, after checking module
 * privilege 14. A non-empty homepageURL parameter only replaces the system URL and writes the
 * configuration. Otherwise the companyRole and customRole JSON arrays are applied in that order,
 * and each entry adds and removes home page privileges parsed by string2HomePageSet. Custom roles
 * with ids at or below -1000 are updated by role name through the table data DAO under a lock,
 * after which the role cache is refreshed; the reply is a JSON object with a single success flag.
 */
package com.fr.fs.web.service;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.RoleHomePagePrivilege;
import com.fr.fs.basic.SystemAttr;
import com.fr.fs.cache.CustomRoleCacheImpl;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.control.dao.tabledata.TableDataCustomRoleDAO;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSManagerSetHomePageRolesAction extends ActionNoSessionCMD {
    public static final String ADD = "add";
    public static final String REMOVE = "remove";
    /**
     * Serializes the DAO updates for name-based roles made through this instance.
     */
    private final Object lock = new Object();

    @Override
    public String getCMD() {
        return "fs_set_homepage_roles";
    }

    @Override
    public void actionCMD(HttpServletRequest request, HttpServletResponse response) throws Exception {
        long currentUID = ServiceUtils.getCurrentUserID(request);

        //判断权限
        if (!UserControl.getInstance().hasModulePrivilege(currentUID, 14L)) {
            throw new NoPrivilegeException();
        }
        String homePageURL = WebUtils.getHTTPRequestParameter(request, "homepageURL");
        boolean isSuccess = false;
        // On this path success is the result of writing the configuration, and the role parameters
        // are ignored.
        if (!StringUtils.isEmpty(homePageURL)) {
            SystemAttr sysAttr = FSConfig.getProviderInstance().getSystemAttr();
            sysAttr.setHomePageURL(WebUtils.getHTTPRequestParameter(request, "homepageURL"));
            FSConfig.getProviderInstance().setSystemAttr(sysAttr);
            isSuccess = FRContext.getCurrentEnv().writeResource(FSConfig.getProviderInstance());
        } else {
            // Both parameters are cast to JSONArray, so each must decode to a JSON array.
            JSONArray compArr = (JSONArray) (BaseUtils.jsonDecode(WebUtils.getHTTPRequestParameter(request, "companyRole")));
            JSONArray cusArr = (JSONArray) (BaseUtils.jsonDecode(WebUtils.getHTTPRequestParameter(request, "customRole")));

            // Company roles are processed before custom roles. An exception stops processing and
            // reports false, and any updates already applied are left in place.
            try {
                addCompanyRolePrivilege(compArr);
                addCustomRolePrivilege(cusArr);
                isSuccess = true;
            } catch (Exception e) {
                //失败时返回success为false
            }
        }

        JSONObject jo = new JSONObject();
        jo.put("success", isSuccess);
        PrintWriter printWriter = WebUtils.createPrintWriter(response);
        printWriter.write(jo.toString());
        printWriter.flush();
        printWriter.close();
    }


    //将organization数据写入
    private void addCompanyRolePrivilege(JSONArray jsonArray) throws Exception {
        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            //{departmentId, postId, homepages: {add: [{id:0,view:1}], remove: [{id:2,view:3}]}}
            JSONObject jo = jsonArray.getJSONObject(i);
            // postId is optional; without it the id from getPostAllID is used together with the
            // department.
            long departmentid = jo.getLong("departmentId");
            long postid = CompanyRoleControl.getInstance().getPostAllID();
            if (jo.has("postId")) {
                postid = jo.getLong("postId");
            }
            JSONObject homepages = jo.getJSONObject("homepages");
            Set<RoleHomePagePrivilege> addHomePages = string2HomePageSet(homepages.getString("add"));
            Set<RoleHomePagePrivilege> removeHomePages = string2HomePageSet(homepages.getString("remove"));
            //角色不存在时创建
            CompanyRole role = CompanyRoleControl.getInstance().getOrCreateAllRole(departmentid, postid);
            // A null role ends the method, so the entries after it in the array are not processed.
            if (role == null) {
                return;
            }
            CompanyRoleControl.getInstance().updateHomePagePrivileges(role.getId(), addHomePages, removeHomePages);
        }
    }

    private void addCustomRolePrivilege(JSONArray jsonArray) throws Exception {
        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            //{roleId, homepages: {add: [{id:0,view:1}], remove: [{id:2,view:3}]}}
            JSONObject jo = jsonArray.getJSONObject(i);
            JSONObject homepages = jo.getJSONObject("homepages");
            Set<RoleHomePagePrivilege> addHomePages = string2HomePageSet(homepages.getString("add"));
            Set<RoleHomePagePrivilege> removeHomePages = string2HomePageSet(homepages.getString("remove"));
            long roleId = jo.getLong("roleId");
            // Ids at or below -1000 take the name-based path: -1000 takes it, while -999 is
            // updated by id through updateHomePagePrivileges.
            if (roleId <= -1000L) {
                //同步角色和系统默认角色单独处理
                addSyncCustomRoleHomePagePrivilege(CustomRoleControl.getInstance().getCustomRole(roleId), addHomePages, removeHomePages);
            } else {
                CustomRole role = CustomRoleControl.getInstance().getCustomRole(roleId);
                CustomRoleControl.getInstance().updateHomePagePrivileges(role.getId(), addHomePages, removeHomePages);
            }
        }
    }

    private void addSyncCustomRoleHomePagePrivilege(CustomRole role, Set<RoleHomePagePrivilege> addHomePages, Set<RoleHomePagePrivilege> removeHomePages) throws Exception {
        // An empty role name leaves the role unchanged. The sets are copied into lists for the
        // DAO, and a null set counts as empty.
        String roleName = role.getRolename();
        if (StringUtils.isEmpty(roleName)) {
            return;
        }
        synchronized (lock) {
            List<RoleHomePagePrivilege> addList = new ArrayList<RoleHomePagePrivilege>();
            if (addHomePages != null) {
                addList.addAll(addHomePages);
            }
            List<RoleHomePagePrivilege> deleteList = new ArrayList<RoleHomePagePrivilege>();
            if (removeHomePages != null) {
                deleteList.addAll(removeHomePages);
            }
            TableDataCustomRoleDAO.getInstance().updateHomePagePrivileges(roleName, addList, deleteList);
        }
        try {
            // The cache entry is refreshed from what the DAO now holds. If that fails, the whole
            // custom role cache is rebuilt so it does not keep the old privileges.
            CustomRoleCacheImpl.getInstance().refreshHomePagePrivileges(role.getId(), TableDataCustomRoleDAO.getInstance().getHomePagePrivileges(roleName));
        } catch (Exception e) {
            CustomRoleCacheImpl.getInstance().reInitCache();
        }
    }

    /**
     * Decodes a JSON array of {id, view} objects into a set of privileges. For [{id:5}] the set
     * holds one privilege built from 5 and 0.
     */
    private static Set<RoleHomePagePrivilege> string2HomePageSet(String addJsonString) throws
            JSONException {
        Set<RoleHomePagePrivilege> newHomePagePrivileges = new HashSet<RoleHomePagePrivilege>();
        JSONArray jo = (JSONArray) BaseUtils.jsonDecode(addJsonString);
        int length = jo.length();
        for (int i = 0; i < length; i++) {
            JSONObject jobj = jo.getJSONObject(i);
            long business_id = jobj.getLong("id");
            // view缺省为0
            long viewId = jobj.optLong("view", 0);
            newHomePagePrivileges.add(new RoleHomePagePrivilege(business_id, viewId));
        }
        return newHomePagePrivileges;
    }
}
