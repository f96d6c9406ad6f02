/*
 * Returns a company role's privileges as one JSON object, trimmed to what the current user also
 * holds. actionCMD requires module privilege 18. It takes the role from the id parameter, or
 * otherwise resolves it from departmentId and postId through getRoleId, creating the role when
 * none matches. getCompanyRolePrivileges fills one key per privilege kind. Each getAll helper
 * loads the role's entries and the current user's entries, and keeps a role entry only when the
 * user holds a matching one or the user ID equals the super custom role ID. Plate privileges are
 * added per plate name without that filter.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.fs.PlateFactory;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.RoleDataConnectionPrivilege;
import com.fr.fs.base.entity.RoleHomePagePrivilege;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.RoleTemplatePrivilege;
import com.fr.fs.cache.CompanyRoleCacheImpl;
import com.fr.fs.cache.EntryTypeAndID;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.privilege.base.FSPrivilegeTools;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取部门岗位角色的权限信息
 */

public class FSSetAuthGetCompanyRoleAuthAction extends ActionNoSessionCMD {
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long currentId = ServiceUtils.getCurrentUserID(req);
        if (!UserControl.getInstance().hasModulePrivilege(currentId, 18L)) {
            throw new NoPrivilegeException();
        }

        PrintWriter writer = WebUtils.createPrintWriter(res);
        String id = WebUtils.getHTTPRequestParameter(req, "id");
        long depId;
        long postId;
        // 角色id
        long jRoleId;
        // An empty id switches to lookup by department and post; departmentId is then required and
        // parsed with Long.valueOf.
        if (StringUtils.isEmpty(id)) {
            String departId = WebUtils.getHTTPRequestParameter(req, "departmentId");
            depId = Long.valueOf(departId).longValue();
            String postid = WebUtils.getHTTPRequestParameter(req, "postId");
            if (StringUtils.isEmpty(postid)) {
                // A missing postId falls back to the "all posts" post ID.
                postId = CompanyRoleControl.getInstance().getPostAllID();
            } else {
                postId = Long.valueOf(postid).longValue();
            }
            jRoleId = getRoleId(depId, postId);
            // getRoleId returns -1 when no role matches, so a new CompanyRole for that post and
            // department is added. A lookup request can therefore also write a role.
            if (jRoleId < 0) {
                CompanyRole jr = new CompanyRole(postId, depId, "");
                CompanyRoleControl.getInstance().addCompanyRole(jr);
                // 新增角色后取新角色的ID
                jRoleId = jr.getId();
            }
        } else {
            jRoleId = Long.valueOf(id).longValue();
        }
        JSONObject jaRolePrivi = getCompanyRolePrivileges(jRoleId, currentId);
        writer.print(jaRolePrivi.toString());
        writer.flush();
        writer.close();
    }

    /**
     * 获取角色权限信息保存到jsonobject
     *
     * @param id     角色ID
     * @param userId 当前用户ID
     * @return 角色的权限信息
     * @throws Exception
     */
    public JSONObject getCompanyRolePrivileges(long id, long userId) throws Exception {
        JSONObject jo = new JSONObject();
        // reports, modules, templates and homepages are stored as the string form of a list
        // through + "", while depandcroles and dataconnections are stored as lists, so clients
        // receive different shapes.
        jo.put("reports", getAllEntryPrivilege(id, userId) + "");
        jo.put("modules", getAllModulePrivilege(id, userId) + "");
        jo.put("depandcroles", getAllDepAndCRolePrivilege(id, userId));
        jo.put("templates", getAllTemplatePrivileges(id, userId) + "");
        jo.put("dataconnections", getAllDataConnectionPrivileges(id, userId));
        jo.put("homepages", getAllHomePagePrivilege(id, userId) + "");
        // Each plate name from PlateFactory gets its own key, read from the company role cache and
        // not filtered by the current user's privileges.
        Iterator ite = PlateFactory.plateNameIterator();
        while (ite.hasNext()) {
            String plateName = (String) ite.next();
            jo.put(plateName, CompanyRoleCacheImpl.getInstance().getAllPrivilegesWithPlateName(id, plateName));
        }
        return jo;
    }


    private List getAllEntryPrivilege(long id, long userId) throws Exception {
        List entryPrivilegeObjs = new LinkedList();
        List<EntryTypeAndID> entryPrivileges = CompanyRoleControl.getInstance().getAllEntryPrivileges(id);
        Set<EntryTypeAndID> userPrivileges = UserControl.getInstance().getAllEntryPrivileges(userId);
        //当前用户对这个权限操作时，若不是这个用户的权限，就不在显示出来
        for (EntryTypeAndID entryTypeAndID : entryPrivileges) {
            // userId is compared with the super custom role ID for every entry; when they are
            // equal, every entry of the role is kept.
            if (userId == CustomRoleControl.getInstance().getSuperCustomRoleID() || hasEntryPrivilege(userPrivileges, entryTypeAndID)) {
                entryPrivilegeObjs.add(entryTypeAndID.toJSONObject());
            }
        }
        return entryPrivilegeObjs;
    }

    private List getAllModulePrivilege(long id, long userId) throws Exception {
        List modulePrivilegeObjs = new LinkedList();
        List<RoleModulePrivilege> roleModulePrivileges = CompanyRoleControl.getInstance().getAllModulePrivileges(id);
        Set<RoleModulePrivilege> userPrivileges = UserControl.getInstance().getAllModulePrivileges(userId);
        //当前用户对这个权限操作时，若不是这个用户的权限，就不在显示出来
        for (RoleModulePrivilege roleModulePrivilege : roleModulePrivileges) {
            if (userId == CustomRoleControl.getInstance().getSuperCustomRoleID() || hasModulePrivilege(userPrivileges, roleModulePrivilege)) {
                modulePrivilegeObjs.add(roleModulePrivilege.toJSONObject());
            }
        }
        return modulePrivilegeObjs;
    }

    private boolean hasEntryPrivilege(Set<EntryTypeAndID> userPrivileges, EntryTypeAndID entryTypeAndID) {
        for (EntryTypeAndID entryTypeAndID1 : userPrivileges) {
            // A user entry matches only if its type and id are equal and its view value is
            // non-zero, so a user entry with view 0 does not count.
            if (entryTypeAndID1.getView() != 0 && entryTypeAndID1.getType() == entryTypeAndID.getType() && entryTypeAndID1.getId() == entryTypeAndID.getId()) {
                return true;
            }
        }
        return false;
    }

    private boolean hasModulePrivilege(Set<RoleModulePrivilege> userPrivileges, RoleModulePrivilege roleModulePrivilege) {
        for (RoleModulePrivilege roleModulePrivilegeTemp : userPrivileges) {
            // Module privileges match on module ID alone.
            if (roleModulePrivilegeTemp.getModuleid() == roleModulePrivilege.getModuleid()) {
                return true;
            }
        }
        return false;
    }

    private List<JSONObject> getAllHomePagePrivilege(long id, long userId) throws Exception {
        List<JSONObject> homePageObjs = new LinkedList<>();
        List<RoleHomePagePrivilege> homePagePrivileges = CompanyRoleControl.getInstance().getAllHomePagePrivileges(id);
        Set<RoleHomePagePrivilege> userPrivileges = UserControl.getInstance().getAllHomePagePrivileges(userId);
        //当前用户对这个权限操作时，若不是这个用户的权限，就不在显示出来
        for (RoleHomePagePrivilege roleHomePagePrivilege : homePagePrivileges) {
            if (userId == CustomRoleControl.getInstance().getSuperCustomRoleID() || hasHomePagePrivilege(userPrivileges, roleHomePagePrivilege)) {
                homePageObjs.add(roleHomePagePrivilege.toJSONObject());
            }
        }
        return homePageObjs;
    }

    private boolean hasHomePagePrivilege(Set<RoleHomePagePrivilege> userPrivileges, RoleHomePagePrivilege roleHomePagePrivilege) {
        for (RoleHomePagePrivilege roleHomePagePrivilegeTemp : userPrivileges) {
            // Home page privileges match on home page ID alone.
            if (roleHomePagePrivilegeTemp.getHomePageId() == roleHomePagePrivilege.getHomePageId()) {
                return true;
            }
        }
        return false;
    }

    private List getAllDepAndCRolePrivilege(long id, long userId) throws Exception {
        List<String> depandcroles = new LinkedList<>();
        List<String> depAndRoles = CompanyRoleControl.getInstance().getAllDepAndCRolePrivileges(id);
        JSONArray userDepAndRoles = UserControl.getInstance().getAllDepAndCRoleInfo(userId);
        List<String> userDepAndRolesList = new LinkedList<>();
        int len = userDepAndRoles.length();
        //获得当前用户的所有部门和角色
        for (int i = 0; i < len; i++) {
            JSONObject js = userDepAndRoles.getJSONObject(i);
            if (js.has("departmentid")) {
                userDepAndRolesList.add("1" + js.getLong("id"));
            } else {
                userDepAndRolesList.add("2" + js.getLong("id"));
            }
        }
        //当前用户对这个部门或者角色操作时，若不是这个用户的管理，就不在显示出来
        for (String aDepAndRole : depAndRoles) {
            if (userId == CustomRoleControl.getInstance().getSuperCustomRoleID() || userDepAndRolesList.contains(aDepAndRole)) {
                depandcroles.add(aDepAndRole);
            }
        }
        return depandcroles;
    }

    private List<JSONObject> getAllTemplatePrivileges(long id, long userId) throws Exception {
        List<JSONObject> templates = new LinkedList<>();
        List<RoleTemplatePrivilege> templatePrivileges = CompanyRoleControl.getInstance().getAllTemplatePrivileges(id);
        Set userPrivileges = UserControl.getInstance().getAllTemplatePrivileges(userId);
        //当前用户对这个权限操作时，若不是这个用户的权限，就不在显示出来
        for (RoleTemplatePrivilege temp : templatePrivileges) {
            // Visibility of a template is decided by hasPageOrWritePrivilege on the template path
            // against the user's template privileges.
            if (userId == CustomRoleControl.getInstance().getSuperCustomRoleID() || FSPrivilegeTools.getInstance().hasPageOrWritePrivilege(temp.getPath(), userPrivileges)) {
                templates.add(temp.toJSONObject());
            }
        }
        return templates;
    }

    private List<String> getAllDataConnectionPrivileges(long id, long userId) throws Exception {
        List<String> connections = new LinkedList<>();
        Set<RoleDataConnectionPrivilege> connectionPrivileges = CompanyRoleControl.getInstance().getAllDataConnectionPrivileges(id);
        Set userPrivileges = UserControl.getInstance().getAllDataConnectionPrivileges(userId);
        //当前用户对这个权限操作时，若不是这个用户的权限，就不在显示出来
        for (RoleDataConnectionPrivilege conn : connectionPrivileges) {
            // The match is contains of the role's RoleDataConnectionPrivilege object in the user's
            // set, so it follows that class's equality. Only the connection name is returned.
            if (userId == CustomRoleControl.getInstance().getSuperCustomRoleID() || userPrivileges.contains(conn)) {
                connections.add(conn.getName());
            }
        }
        return connections;
    }

    @Override
    public String getCMD() {
        return "auth_getjroleauth";
    }

    private long getRoleId(long departId, long postId) throws Exception {
        List roles;
        Long[] did = {departId};
        // 岗位或部门为全部时，直接按岗位和部门查询
        if (postId != CompanyRoleControl.getInstance().getPostAllID() && departId != CompanyRoleControl.getInstance().getDepartmentAllID()) {
            roles = CompanyRoleControl.getInstance().getJRole(departId, postId);
        } else {
            roles = FSConfig.getProviderInstance().getControl().getCompanyRoleDAO().findByPostAndDepartment(postId, did);
        }
        // A null or empty result maps to -1, which actionCMD treats as "create a new role".
        if (roles == null || roles.isEmpty()) {
            return -1l;
        }
        // The first role is the fallback, and the loop prefers one whose department and post both
        // match exactly. With roles (dept 5, post 9) and (dept 5, post 2) and postId 2, the second
        // is returned.
        CompanyRole role = (CompanyRole) roles.get(0);
        for (int i = 0; i < roles.size(); i++) {
            CompanyRole candidate = (CompanyRole) roles.get(i);
            if (candidate.getDepartmentId() == departId && candidate.getPostId() == postId) {
                role = candidate;
                break;
            }
        }
        return role.getId();
    }
}
