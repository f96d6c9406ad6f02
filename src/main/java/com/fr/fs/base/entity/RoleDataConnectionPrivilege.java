/*
 * Holds a role id and a connection name. The hash and equality hooks look only at the name, so
 * privileges of two different roles for the same connection compare equal. EntityDAOConstants
 * stores it in one table per role kind, indexed on roleId.
 */
package com.fr.fs.base.entity;

import com.fr.data.dao.DAOBean;
import com.fr.general.ComparatorUtils;

/**
 * A role's privilege to use a data connection, named by the connection's name. Equal
 * privileges name the same connection.
 */
public class RoleDataConnectionPrivilege extends DAOBean {

    private static final long serialVersionUID = 1L;

    private long roleId = -1;
    private String name;

    public RoleDataConnectionPrivilege() {
    }

    public RoleDataConnectionPrivilege(String name) {
        this.name = name;
    }

    public long getRoleId() {
        return roleId;
    }

    public void setRoleId(long roleId) {
        this.roleId = roleId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    protected int hashCode4Properties() {
        // A null name hashes to 0 instead of throwing.
        return name == null ? 0 : name.hashCode();
    }

    public boolean equals4Properties(Object obj) {
        return obj instanceof RoleDataConnectionPrivilege && ComparatorUtils.equals(((RoleDataConnectionPrivilege) obj).name, name);
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
