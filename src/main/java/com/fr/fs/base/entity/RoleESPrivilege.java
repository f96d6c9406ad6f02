/*
 * Holds a role id and an entry's type and id. The hash and equality hooks compare only type and
 * entryID and ignore roleid, so the same entry held by two roles gives equal privileges.
 * EntityDAOConstants stores these in the _ES tables, indexed on roleid.
 */
package com.fr.fs.base.entity;

import com.fr.data.dao.DAOBean;

/**
 * A role's extended privilege on one entry, named by the entry's type and id. Equal privileges
 * name the same entry.
 */
public class RoleESPrivilege extends DAOBean {

    private static final long serialVersionUID = 1L;

    private long roleid = -1;
    private int type;
    /**
     * Starts at -1 until set through the two-argument constructor or the setter.
     */
    private long entryID = -1;

    public RoleESPrivilege() {
    }

    public RoleESPrivilege(int type, long entryID) {
        this.type = type;
        this.entryID = entryID;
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

    public long getEntryID() {
        return entryID;
    }

    public void setEntryID(long entryID) {
        this.entryID = entryID;
    }

    protected int hashCode4Properties() {
        // Folds the 64-bit entryID into 32 bits by xoring its two halves, then adds 31 times type.
        // For example, type 1 and entryID 5 give 31 + 5 = 36.
        return 31 * type + (int) (entryID ^ (entryID >>> 32));
    }

    public boolean equals4Properties(Object obj) {
        return obj instanceof RoleESPrivilege
                && ((RoleESPrivilege) obj).type == type
                && ((RoleESPrivilege) obj).entryID == entryID;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
