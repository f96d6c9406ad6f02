package com.fr.fs.base.entity;

import com.fr.data.dao.DAOBean;
import com.fr.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A role's privilege on a module of the management platform: whether it may use the module
 * (view) and pass it on to others (authorized). Equal privileges have the same module and values.
 */
public class RoleModulePrivilege extends DAOBean {

    private static final long serialVersionUID = 1L;

    /**
     * The role id is not part of equality, so privileges of different roles with the same module
     * and values are equal.
     */
    private long roleid = -1;
    private long moduleid = -1;
    private long view;
    private long authorized;

    public RoleModulePrivilege() {
    }

    public RoleModulePrivilege(long moduleid, long view, long authorized) {
        this.moduleid = moduleid;
        this.view = view;
        this.authorized = authorized;
    }

    public long getRoleid() {
        return roleid;
    }

    public void setRoleid(long roleid) {
        this.roleid = roleid;
    }

    public long getModuleid() {
        return moduleid;
    }

    public void setModuleid(long moduleid) {
        this.moduleid = moduleid;
    }

    public long getView() {
        return view;
    }

    public void setView(long view) {
        this.view = view;
    }

    public long getAuthorized() {
        return authorized;
    }

    public void setAuthorized(long authorized) {
        this.authorized = authorized;
    }

    /**
     * {"id": module id, "view", "design": authorized}, the keys entry privileges use.
     */
    public JSONObject toJSONObject() {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("id", moduleid);
        map.put("view", view);
        // Authorized is sent under the key "design", the key entry privileges use.
        map.put("design", authorized);
        return new JSONObject(map);
    }

    protected int hashCode4Properties() {
        // View and authorized are cut to int before mixing. For example, module 3 with view 1 and
        // authorized 1 gives 3 * 31 + 1 * 7 + 1 = 101.
        return (int) (moduleid ^ (moduleid >>> 32)) * 31 + (int) view * 7 + (int) authorized;
    }

    public boolean equals4Properties(Object obj) {
        return obj instanceof RoleModulePrivilege
                && ((RoleModulePrivilege) obj).moduleid == moduleid
                && ((RoleModulePrivilege) obj).view == view
                && ((RoleModulePrivilege) obj).authorized == authorized;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
