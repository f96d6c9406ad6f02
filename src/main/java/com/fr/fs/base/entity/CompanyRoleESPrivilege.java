package com.fr.fs.base.entity;

/**
 * An extended entry privilege of a company role, stored in the company roles' own table.
 */
public class CompanyRoleESPrivilege extends RoleESPrivilege {

    private static final long serialVersionUID = 1L;

    /**
     * Adds no fields. Its own class maps it to table FR_FS_COMPANYROLE_ES.
     */
    public CompanyRoleESPrivilege() {
    }
}
