package com.fr.fs.base.entity;

/**
 * A entry privilege of a company role, stored in the company roles' own table.
 */
public class CompanyRoleEntryPrivilege extends RoleEntryPrivilege {

    private static final long serialVersionUID = 1L;

    /**
     * Adds no fields. Its own class maps it to table FR_FS_COMPANYROLE_ENTRY.
     */
    public CompanyRoleEntryPrivilege() {
    }
}
