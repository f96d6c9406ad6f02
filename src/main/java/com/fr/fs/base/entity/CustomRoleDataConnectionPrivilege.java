package com.fr.fs.base.entity;

/**
 * A data connection privilege of a custom role, stored in the custom roles' own table.
 */
public class CustomRoleDataConnectionPrivilege extends RoleDataConnectionPrivilege {

    private static final long serialVersionUID = 1L;

    /**
     * Adds no fields. Its own class maps it to table FR_FS_CUSTOMROLE_DATACONNECTION.
     */
    public CustomRoleDataConnectionPrivilege() {
    }
}
