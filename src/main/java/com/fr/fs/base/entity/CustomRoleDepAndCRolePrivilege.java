package com.fr.fs.base.entity;

/**
 * A department and custom role privilege of a custom role, stored in the custom roles' own table.
 */
public class CustomRoleDepAndCRolePrivilege extends RoleDepAndCRolePrivilege {

    private static final long serialVersionUID = 1L;

    /**
     * Adds no fields. Its own class maps it to table FR_FS_CUSTOMROLE_DEPANDCROLE.
     */
    public CustomRoleDepAndCRolePrivilege() {
    }
}
