package com.fr.fs.base.entity;

/**
 * A department and custom role privilege of a company role, stored in the company roles' own table.
 */
public class CompanyRoleDepAndCRolePrivilege extends RoleDepAndCRolePrivilege {

    private static final long serialVersionUID = 1L;

    /**
     * Adds no fields. Its own class maps it to table FR_FS_COMPANYROLE_DEPANDCROLE.
     */
    public CompanyRoleDepAndCRolePrivilege() {
    }
}
