package com.fr.fs.control.dao;

import com.fr.data.dao.RelationObject;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.RoleDataConnectionPrivilege;
import com.fr.fs.base.entity.RoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.RoleESPrivilege;
import com.fr.fs.base.entity.RoleEntryPrivilege;
import com.fr.fs.base.entity.RoleHomePagePrivilege;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.RoleTemplatePrivilege;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.EntryTypeAndID;

import java.util.List;
import java.util.Set;

/**
 * Reads and writes custom roles, their users and the privileges given to them. Each update
 * takes the privileges to add and those to remove; either list may be null.
 */
public interface CustomRoleDAO {

    /**
     * Stores the role; the roleID the other methods take is the id of a stored role.
     */
    void save(CustomRole role) throws Exception;

    /**
     * Takes the role object; deleteByID does the same from the id alone.
     */
    boolean delete(CustomRole role) throws Exception;

    boolean deleteByID(long id) throws Exception;

    CustomRole findByID(long id) throws Exception;

    boolean updateRoleName(long roleID, String rolename) throws Exception;

    List findAll() throws Exception;

    /**
     * @return the role, or null
     */
    CustomRole findByRoleName(String rolename) throws Exception;

    /**
     * @param highStyle true for relations holding the users themselves, false for their ids
     * @return the relations of the role to its users
     */
    Set getUserSet(long roleID, boolean highStyle) throws Exception;

    /**
     * Users are passed as sets, so one call adds or removes many relations of the role.
     */
    void addUsers(long roleID, Set<User> users) throws Exception;

    void removeUsers(long roleID, Set<User> users) throws Exception;

    /**
     * Each getter reads one kind of privilege only; the kinds are kept apart.
     */
    Set<RoleEntryPrivilege> getEntryPrivileges(long roleID) throws Exception;

    Set<RoleESPrivilege> getESPrivileges(long roleID) throws Exception;

    Set<RoleModulePrivilege> getModulePrivileges(long roleID) throws Exception;

    Set<RoleHomePagePrivilege> getHomePagePrivileges(long roleID) throws Exception;

    Set<RoleDepAndCRolePrivilege> getDepAndCrolePrivileges(long roleID) throws Exception;

    Set<RoleTemplatePrivilege> getTemplatePrivileges(long roleID) throws Exception;

    Set<RoleDataConnectionPrivilege> getDataConnectionPrivileges(long roleID) throws Exception;

    /**
     * @return the relations of the role to the items of the plate
     */
    Set<RelationObject> getPrivilegesWithPlateName(long roleID, String plateName) throws Exception;

    /**
     * Entry and ES privileges are passed as EntryTypeAndID items, each naming an entry by its type
     * and id.
     */
    void updateEntryPrivileges(long roleID, List<EntryTypeAndID> addPrivileges, List<EntryTypeAndID> removePrivileges) throws Exception;

    void updateESPrivileges(long roleID, List<EntryTypeAndID> addPrivileges, List<EntryTypeAndID> removePrivileges) throws Exception;

    /**
     * Module, home page and template privileges are passed as privilege objects of those classes.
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
