package com.fr.fs.base.entity;

/**
 * A entry privilege of a custom role, stored in the custom roles' own table.
 */
public class CustomRoleEntryPrivilege extends RoleEntryPrivilege {

    private static final long serialVersionUID = 1L;

    /**
     * Adds no fields. Its own class maps it to table FR_FS_CUSTOMROLE_ENTRY.
     */
    public CustomRoleEntryPrivilege() {
    }
}
