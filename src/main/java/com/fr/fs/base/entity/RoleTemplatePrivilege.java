/*
 * Records one role's privilege on a template, named by its path. Only path counts in hashing and
 * equality; roleId is left out of both.
 */
package com.fr.fs.base.entity;

import com.fr.data.dao.DAOBean;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONObject;

import java.util.Collections;

/**
 * A role's privilege on a template, named by its path under the reportlets folder. Equal
 * privileges name the same path.
 */
public class RoleTemplatePrivilege extends DAOBean {

    private static final long serialVersionUID = 1L;

    /**
     * Stays -1 after the path constructor until setRoleId is called.
     */
    private long roleId = -1;
    private String path;

    public RoleTemplatePrivilege() {
    }

    public RoleTemplatePrivilege(String path) {
        this.path = path;
    }

    public long getRoleId() {
        return roleId;
    }

    public void setRoleId(long roleId) {
        this.roleId = roleId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * {"path"}.
     */
    public JSONObject toJSONObject() {
        // The result has the single key "path"; a null path is put in as a null value.
        return new JSONObject(Collections.singletonMap("path", path));
    }

    protected int hashCode4Properties() {
        // A null path hashes to 0 instead of throwing.
        return path == null ? 0 : path.hashCode();
    }

    public boolean equals4Properties(Object obj) {
        return obj instanceof RoleTemplatePrivilege && ComparatorUtils.equals(((RoleTemplatePrivilege) obj).path, path);
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
