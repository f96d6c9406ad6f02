package com.fr.fs.control.dao;

import com.fr.data.dao.RelationObject;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.Post;
import com.fr.fs.base.entity.RoleDataConnectionPrivilege;
import com.fr.fs.base.entity.RoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.RoleESPrivilege;
import com.fr.fs.base.entity.RoleEntryPrivilege;
import com.fr.fs.base.entity.RoleHomePagePrivilege;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.RoleTemplatePrivilege;
import com.fr.fs.cache.EntryTypeAndID;

import java.util.List;
import java.util.Set;

/**
 * Reads and writes company roles (a post in a department) and the privileges given to them.
 * Each update takes the privileges to add and those to remove; either list may be null.
 */
public interface CompanyRoleDAO {

    void save(CompanyRole role) throws Exception;

    boolean delete(CompanyRole role) throws Exception;

    boolean deleteByID(long id) throws Exception;

    /**
     * Moves the role to another department and post.
     */
    boolean update(long id, Department department, Post post) throws Exception;

    CompanyRole findByID(long id) throws Exception;

    List findAll() throws Exception;

    /**
     * Looks up by the post entity, while findByDepartment takes a department id.
     */
    List findByPost(Post post) throws Exception;

    List findByDepartment(Long departmentID) throws Exception;

    /**
     * @return the roles of the post in any of the departments, or null when an argument is null
     */
    List findByPostAndDepartment(Long postID, Long[] departmentIDs) throws Exception;

    /**
     * Each getter takes the role id and returns a Set, so a privilege appears at most once.
     */
    Set<RoleEntryPrivilege> getEntryPrivileges(long roleID) throws Exception;

    Set<RoleESPrivilege> getESPrivileges(long roleID) throws Exception;

    Set<RoleModulePrivilege> getModulePrivileges(long roleID) throws Exception;

    Set<RoleHomePagePrivilege> getHomePagePrivileges(long roleID) throws Exception;

    /**
     * Department and company role privileges are read as objects but updated as type plus id
     * strings.
     */
    Set<RoleDepAndCRolePrivilege> getDepAndCrolePrivileges(long roleID) throws Exception;

    Set<RoleTemplatePrivilege> getTemplatePrivileges(long roleID) throws Exception;

    /**
     * Data connection privileges are read as objects but updated by connection name.
     */
    Set<RoleDataConnectionPrivilege> getDataConnectionPrivileges(long roleID) throws Exception;

    /**
     * @return the relations of the role to the items of the plate
     */
    Set<RelationObject> getPrivilegesWithPlateName(long roleID, String plateName) throws Exception;

    /**
     * Entry and ES updates take entry type and id pairs rather than privilege objects, so callers
     * need not build RoleEntryPrivilege or RoleESPrivilege instances.
     */
    void updateEntryPrivileges(long roleID, List<EntryTypeAndID> addPrivileges, List<EntryTypeAndID> removePrivileges) throws Exception;

    void updateESPrivileges(long roleID, List<EntryTypeAndID> addPrivileges, List<EntryTypeAndID> removePrivileges) throws Exception;

    /**
     * Module, home page and template updates take the same privilege types the matching getters
     * return.
     */
    void updateModulePrivileges(long roleID, List<RoleModulePrivilege> addPrivileges, List<RoleModulePrivilege> removePrivileges) throws Exception;

    void updateHomePagePrivileges(long roleID, List<RoleHomePagePrivilege> addPrivileges, List<RoleHomePagePrivilege> removePrivileges) throws Exception;

    void updateTemplatePrivileges(long roleID, List<RoleTemplatePrivilege> addPrivileges, List<RoleTemplatePrivilege> removePrivileges) throws Exception;

    /**
     * The privileges are data connection names.
     */
    void updateDataConnectionPrivileges(long roleID, List<String> addPrivileges, List<String> removePrivileges) throws Exception;

    /**
     * The privileges are "type" + "id" descriptions of departments or roles.
     */
    void updateDepAndCrolePrivilege(long roleID, List<String> addPrivileges, List<String> removePrivileges) throws Exception;

    /**
     * The privileges are the ids of the plate's items.
     */
    void updatePlatePrivileges(long roleID, List<RoleEntryPrivilege> addPrivileges, List<RoleEntryPrivilege> removePrivileges,
                               String plateName) throws Exception;
}
