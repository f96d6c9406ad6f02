package com.fr.fs.cache;

import com.fr.data.dao.RelationObject;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.RoleDataConnectionPrivilege;
import com.fr.fs.base.entity.RoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.RoleESPrivilege;
import com.fr.fs.base.entity.RoleEntryPrivilege;
import com.fr.fs.base.entity.RoleHomePagePrivilege;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.RoleTemplatePrivilege;
import com.fr.json.JSONException;

import java.util.List;
import java.util.Set;

/**
 * The custom role privilege cache, met locally or through an RPC proxy to the main node of a
 * cluster. Roles are named by id, some refreshes also by name.
 */
public interface CustomRoleCacheProvider {

    /**
     * @return whether the role is cached (the cache is loaded first)
     */
    boolean containCache(long customroleid);

    /**
     * Loads every custom role when the cache is empty.
     */
    void initCache() throws Exception;

    /**
     * Caches a new role with no privileges.
     */
    void cacheNew(CustomRole customrole) throws Exception;

    /**
     * @return the role's name, or null
     */
    String getSRoleName(long customRoleId);

    /**
     * Empties the cache and loads it again.
     */
    void reInitCache() throws Exception;

    /**
     * Unlike reInitCache, this does not load the roles again.
     */
    void clearCache();

    void removeCache(long customroleid);

    List<EntryTypeAndID> getAllEntryPrivileges(long customRoleId);

    Set<RoleDataConnectionPrivilege> getAllDataConnectionPrivileges(long customRoleId);

    List<RoleTemplatePrivilege> getAllTemplatePrivileges(long customRoleId);

    /**
     * @return "type" + "id" of each department or role privilege
     */
    List<String> getAllDepAndCRolePrivilegeDescriptions(long customRoleId);

    List<RoleDepAndCRolePrivilege> getAllDepAndCRolePrivileges(long customRoleId);

    /**
     * @return the privileges themselves when generateJSONObject is true, else their descriptions
     */
    List getAllDepAndCRolePrivileges(long customRoleId, boolean generateJSONObject) throws JSONException;

    List<String> getAllESPrivilegeDescriptions(long customRoleId);

    List<RoleModulePrivilege> getAllModulePrivileges(long customRoleId);

    /**
     * @return the home pages the role may view
     */
    List<RoleHomePagePrivilege> getAllHomePagePrivileges(long customRoleId);

    /**
     * @return the ids of the plate's items the role may use, or null when the plate is unknown
     */
    List<String> getAllPrivilegesWithPlateName(long customRoleId, String plateName);

    void refreshCustomRoleName(long roleId, String roleName);

    /**
     * Module privilege equality includes view and authorized, so the set may hold two privileges
     * for one module.
     */
    void refreshModulePrivileges(long customroleid, Set<RoleModulePrivilege> privileges);

    /**
     * Same as the id form, but the role is named by its name.
     */
    void refreshModulePrivileges(String rolename, Set<RoleModulePrivilege> privileges);

    /**
     * Home page privilege equality includes view, so the same page may be in the set twice with
     * different views.
     */
    void refreshHomePagePrivileges(long customroleid, Set<RoleHomePagePrivilege> privileges);

    void refreshHomePagePrivileges(String rolename, Set<RoleHomePagePrivilege> privileges);

    void refreshPrivilegesWithPlateName(long roleId, Set<RelationObject> privileges, String plateName);

    /**
     * Entry privilege equality is by type and entry id only, so the set holds at most one
     * privilege per entry.
     */
    void refreshEntryPrivileges(long customroleid, Set<RoleEntryPrivilege> newRolePrivileges);

    void refreshEntryPrivileges(String rolename, Set<RoleEntryPrivilege> newRolePrivileges);

    /**
     * Template privilege equality is by path, so the set holds one privilege per path.
     */
    void refreshTemplatePrivileges(long customroleid, Set<RoleTemplatePrivilege> privileges);

    void refreshTemplatePrivileges(String rolename, Set<RoleTemplatePrivilege> privileges);

    void refreshDepAndCRolePrivileges(long customroleid, Set<RoleDepAndCRolePrivilege> privileges);

    void refreshDepAndCRolePrivileges(String rolename, Set<RoleDepAndCRolePrivilege> privileges);

    void refreshDataConnectionPrivileges(long customroleid, Set<RoleDataConnectionPrivilege> privileges);

    void refreshDataConnectionPrivileges(String rolename, Set<RoleDataConnectionPrivilege> privileges);

    void refreshESPrivileges(long customroleid, Set<RoleESPrivilege> esPrivilege);

    boolean containModulePrivilege(long customroleId, long moduleId);

    boolean containHomePagePrivilege(long customroleid, long homePageId);

    boolean containPlatePrivilege(long roleid, long entryId, String plate);

    /**
     * Keyed by type and id, the same pair that makes entry privileges equal.
     */
    boolean containEntryPrivilege(long customroleid, int type, long id);

    /**
     * Moves the privilege of one entry after that of another, after entries were sorted.
     */
    void refreshEntryPrivileges(long customroleid, int type, long id, long authorized);
}
