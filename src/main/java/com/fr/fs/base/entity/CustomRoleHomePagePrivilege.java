package com.fr.fs.base.entity;

/**
 * A home page privilege of a custom role, stored in the custom roles' own table.
 */
public class CustomRoleHomePagePrivilege extends RoleHomePagePrivilege {

    private static final long serialVersionUID = 1L;

    /**
     * Adds no fields. Its own class maps it to table FR_FS_CUSTOMROLE_HOMEPAGE.
     */
    public CustomRoleHomePagePrivilege() {
    }
}
