package com.fr.fs.base.entity;

/**
 * A module privilege of a company role, stored in the company roles' own table.
 */
public class CompanyRoleModulePrivilege extends RoleModulePrivilege {

    private static final long serialVersionUID = 1L;

    /**
     * Adds no fields. Its own class maps it to table FR_FS_COMPANYROLE_MODULE.
     */
    public CompanyRoleModulePrivilege() {
    }
}
