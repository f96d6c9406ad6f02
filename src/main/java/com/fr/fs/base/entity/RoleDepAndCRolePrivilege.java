package com.fr.fs.base.entity;

import com.fr.data.dao.DAOBean;

/**
 * A role's privilege to manage a department (type 1) or a custom role (type 2), named by
 * deporcroleid; type 0 with id -1 stands for all departments and with id -2 for all custom
 * roles. Equal privileges have the same type and id.
 */
public class RoleDepAndCRolePrivilege extends DAOBean {

    private static final long serialVersionUID = 1L;

    /**
     * roleid stays -1 until set.
     */
    private long roleid = -1;
    private int type;
    private long deporcroleid = -1;

    public RoleDepAndCRolePrivilege() {
    }

    public RoleDepAndCRolePrivilege(int type, long deporcroleid) {
        this.type = type;
        this.deporcroleid = deporcroleid;
    }

    public long getRoleid() {
        return roleid;
    }

    public void setRoleid(long roleid) {
        this.roleid = roleid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getDeporcroleid() {
        return deporcroleid;
    }

    public void setDeporcroleid(long deporcroleid) {
        this.deporcroleid = deporcroleid;
    }

    protected int hashCode4Properties() {
        // For example, type 0 with id -1 folds to 0, and type 1 with id 5 gives 31 + 5 = 36.
        return 31 * type + (int) (deporcroleid ^ (deporcroleid >>> 32));
    }

    /**
     * roleid is not compared, so the same grant held by two roles compares equal.
     */
    public boolean equals4Properties(Object obj) {
        return obj instanceof RoleDepAndCRolePrivilege
                && ((RoleDepAndCRolePrivilege) obj).type == type
                && ((RoleDepAndCRolePrivilege) obj).deporcroleid == deporcroleid;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
