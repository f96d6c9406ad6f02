package com.fr.fs.base.entity;

/**
 * A data connection privilege of a company role, stored in the company roles' own table.
 */
public class CompanyRoleDataConnectionPrivilege extends RoleDataConnectionPrivilege {

    private static final long serialVersionUID = 1L;

    /**
     * Adds no fields. Its own class maps it to table FR_FS_COMPANYROLE_DATACONNECTION.
     */
    public CompanyRoleDataConnectionPrivilege() {
    }
}
