/*
 * Holds one role's view, design (authorized) and edit values for a single report-tree entry, which
 * is named by its type and entryid. roleid and entryid start at -1 until they are set.
 * hashCode4Properties and equals4Properties look only at type and entryid, so two privileges on
 * the same entry match even when their role or values differ.
 */
package com.fr.fs.base.entity;

import com.fr.data.dao.DAOBean;

/**
 * A role's privilege on one entry of the report tree: the entry's type and id and whether the
 * role may view, design (authorized) and edit it. Equal privileges name the same entry.
 */
public class RoleEntryPrivilege extends DAOBean {

    private static final long serialVersionUID = 1L;

    /**
     * Stays -1 after the five-argument constructor, so the owning role must be set separately with
     * setRoleid.
     */
    private long roleid = -1;
    private int type;
    private long entryid = -1;
    private long view;
    private long authorized;
    private long edit;

    public RoleEntryPrivilege() {
    }

    public RoleEntryPrivilege(int type, long entryid, long view, long authorized, long edit) {
        this.type = type;
        this.entryid = entryid;
        this.view = view;
        this.authorized = authorized;
        this.edit = edit;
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

    public long getEntryid() {
        return entryid;
    }

    public void setEntryid(long entryid) {
        this.entryid = entryid;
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

    public long getEdit() {
        return edit;
    }

    public void setEdit(long edit) {
        this.edit = edit;
    }

    /**
     * Folds the 64-bit entryid into an int by XOR of its high and low halves and adds type times
     * 31; for example, type 2 and entryid 5 give 62 + 5 = 67.
     */
    protected int hashCode4Properties() {
        return 31 * type + (int) (entryid ^ (entryid >>> 32));
    }

    /**
     * roleid, view, authorized and edit are ignored here, matching the hash above.
     */
    public boolean equals4Properties(Object obj) {
        return obj instanceof RoleEntryPrivilege
                && ((RoleEntryPrivilege) obj).type == type
                && ((RoleEntryPrivilege) obj).entryid == entryid;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
