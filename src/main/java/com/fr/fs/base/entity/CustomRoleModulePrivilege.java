package com.fr.fs.base.entity;

/**
 * A module privilege of a custom role, stored in the custom roles' own table.
 */
public class CustomRoleModulePrivilege extends RoleModulePrivilege {

    private static final long serialVersionUID = 1L;

    /**
     * Adds no fields. Its own class maps it to table FR_FS_CUSTOMROLE_MODULE.
     */
    public CustomRoleModulePrivilege() {
    }
}
