package com.fr.fs.base.entity;

/**
 * An extended entry privilege of a custom role, stored in the custom roles' own table.
 */
public class CustomRoleESPrivilege extends RoleESPrivilege {

    private static final long serialVersionUID = 1L;

    /**
     * Adds no fields. Its own class maps it to table FR_FS_CUSTOMROLE_ES.
     */
    public CustomRoleESPrivilege() {
    }
}
