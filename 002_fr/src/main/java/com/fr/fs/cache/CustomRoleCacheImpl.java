/*
 * Exposes the static CustomRoleCache through the CustomRoleCacheProvider interface and chooses,
 * from the cluster state, where calls are served. getInstance builds the provider once: in state 0
 * it gets an RPC proxy aimed at the main service IP, in state 1 a local instance that is also
 * registered with RPC.registerSkeleton, and otherwise a plain local instance. Each instance method
 * forwards to the same-named static method. Every local instance therefore shares one process-wide
 * cache.
 */
package com.fr.fs.cache;

import com.fr.cluster.rpc.RPC;
import com.fr.data.dao.RelationObject;
import com.fr.file.BaseClusterHelper;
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

public class CustomRoleCacheImpl implements CustomRoleCacheProvider {

    /**
     * Set once by initCacheImpl and then returned on every getInstance call. The value is either a
     * local CustomRoleCacheImpl or an RPC proxy.
     */
    private static CustomRoleCacheProvider customRoleCacheProvider;

    /**
     * The null test runs without a lock. initCacheImpl is synchronized but assigns the field
     * without testing it again.
     */
    public static CustomRoleCacheProvider getInstance() {
        if (customRoleCacheProvider == null) {
            initCacheImpl();
        }

        return customRoleCacheProvider;
    }

    /**
     * Reads the cluster state each time it runs and overwrites the field with the chosen provider.
     */
    private static synchronized void initCacheImpl() {
        switch (BaseClusterHelper.getClusterState()) {
            case 0:
                // The proxy is created for CustomRoleCacheImpl.class and addressed to the main
                // service IP, so calls through it go over RPC rather than to this process's map.
                String mainServiceIP = BaseClusterHelper.getMainServiceIP();

                customRoleCacheProvider = (CustomRoleCacheProvider) RPC.getProxy(CustomRoleCacheImpl.class, mainServiceIP);
                break;
            case 1:
                // A local instance is created and then passed to RPC.registerSkeleton, so it
                // serves local calls and is also registered with RPC.
                customRoleCacheProvider = new CustomRoleCacheImpl();

                RPC.registerSkeleton(customRoleCacheProvider);
                break;
            // State -1 and any value not handled above both use an unregistered local instance.
            case -1:
            default:
                customRoleCacheProvider = new CustomRoleCacheImpl();
        }
    }

    /**
     * Like every method below, this holds no state of its own and forwards to CustomRoleCache, so
     * results and exceptions match the static method exactly.
     */
    public boolean containCache(long customroleid) {
        return CustomRoleCache.containCache(customroleid);
    }

    public void initCache() throws Exception {
        CustomRoleCache.initCache();
    }

    public void cacheNew(CustomRole customrole) throws Exception {
        CustomRoleCache.cacheNew(customrole);
    }

    public String getSRoleName(long customRoleId) {
        return CustomRoleCache.getSRoleName(customRoleId);
    }

    public void reInitCache() throws Exception {
        CustomRoleCache.reInitCache();
    }

    public void clearCache() {
        CustomRoleCache.clearCache();
    }

    public void removeCache(long customroleid) {
        CustomRoleCache.removeCache(customroleid);
    }

    public List<EntryTypeAndID> getAllEntryPrivileges(long customRoleId) {
        return CustomRoleCache.getAllEntryPrivileges(customRoleId);
    }

    /**
     * When served locally, this returns the cache's own set object, as
     * CustomRoleCache.getAllDataConnectionPrivileges does.
     */
    public Set<RoleDataConnectionPrivilege> getAllDataConnectionPrivileges(long customRoleId) {
        return CustomRoleCache.getAllDataConnectionPrivileges(customRoleId);
    }

    public List<RoleTemplatePrivilege> getAllTemplatePrivileges(long customRoleId) {
        return CustomRoleCache.getAllTemplatePrivileges(customRoleId);
    }

    public List<String> getAllDepAndCRolePrivilegeDescriptions(long customRoleId) {
        return CustomRoleCache.getAllDepAndCRolePrivilegeDescriptions(customRoleId);
    }

    public List<RoleDepAndCRolePrivilege> getAllDepAndCRolePrivileges(long customRoleId) {
        return CustomRoleCache.getAllDepAndCRolePrivileges(customRoleId);
    }

    /**
     * Keeps the raw List type of the static method. Its contents are entities or strings depending
     * on generateJSONObject.
     */
    public List getAllDepAndCRolePrivileges(long customRoleId, boolean generateJSONObject) throws JSONException {
        return CustomRoleCache.getAllDepAndCRolePrivileges(customRoleId, generateJSONObject);
    }

    public List<String> getAllESPrivilegeDescriptions(long customRoleId) {
        return CustomRoleCache.getAllESPrivilegeDescriptions(customRoleId);
    }

    public List<RoleModulePrivilege> getAllModulePrivileges(long customRoleId) {
        return CustomRoleCache.getAllModulePrivileges(customRoleId);
    }

    public List<RoleHomePagePrivilege> getAllHomePagePrivileges(long customRoleId) {
        return CustomRoleCache.getAllHomePagePrivileges(customRoleId);
    }

    /**
     * The null-versus-empty distinction of the static method passes through unchanged.
     */
    public List<String> getAllPrivilegesWithPlateName(long customRoleId, String plateName) {
        return CustomRoleCache.getAllPrivilegesWithPlateName(customRoleId, plateName);
    }

    /**
     * Like the refresh methods below, this skips cache loading because the static method does.
     */
    public void refreshCustomRoleName(long roleId, String roleName) {
        CustomRoleCache.refreshCustomRoleName(roleId, roleName);
    }

    public void refreshModulePrivileges(long customroleid, Set<RoleModulePrivilege> privileges) {
        CustomRoleCache.refreshModulePrivileges(customroleid, privileges);
    }

    public void refreshModulePrivileges(String rolename, Set<RoleModulePrivilege> privileges) {
        CustomRoleCache.refreshModulePrivileges(rolename, privileges);
    }

    public void refreshHomePagePrivileges(long customroleid, Set<RoleHomePagePrivilege> privileges) {
        CustomRoleCache.refreshHomePagePrivileges(customroleid, privileges);
    }

    public void refreshHomePagePrivileges(String rolename, Set<RoleHomePagePrivilege> privileges) {
        CustomRoleCache.refreshHomePagePrivileges(rolename, privileges);
    }

    public void refreshPrivilegesWithPlateName(long roleId, Set<RelationObject> privileges, String plateName) {
        CustomRoleCache.refreshPrivilegesWithPlateName(roleId, privileges, plateName);
    }

    public void refreshEntryPrivileges(long customroleid, Set<RoleEntryPrivilege> newRolePrivileges) {
        CustomRoleCache.refreshEntryPrivileges(customroleid, newRolePrivileges);
    }

    public void refreshEntryPrivileges(String rolename, Set<RoleEntryPrivilege> newRolePrivileges) {
        CustomRoleCache.refreshEntryPrivileges(rolename, newRolePrivileges);
    }

    public void refreshTemplatePrivileges(long customroleid, Set<RoleTemplatePrivilege> privileges) {
        CustomRoleCache.refreshTemplatePrivileges(customroleid, privileges);
    }

    public void refreshTemplatePrivileges(String rolename, Set<RoleTemplatePrivilege> privileges) {
        CustomRoleCache.refreshTemplatePrivileges(rolename, privileges);
    }

    public void refreshDepAndCRolePrivileges(long customroleid, Set<RoleDepAndCRolePrivilege> privileges) {
        CustomRoleCache.refreshDepAndCRolePrivileges(customroleid, privileges);
    }

    public void refreshDepAndCRolePrivileges(String rolename, Set<RoleDepAndCRolePrivilege> privileges) {
        CustomRoleCache.refreshDepAndCRolePrivileges(rolename, privileges);
    }

    public void refreshDataConnectionPrivileges(long customroleid, Set<RoleDataConnectionPrivilege> privileges) {
        CustomRoleCache.refreshDataConnectionPrivileges(customroleid, privileges);
    }

    public void refreshDataConnectionPrivileges(String rolename, Set<RoleDataConnectionPrivilege> privileges) {
        CustomRoleCache.refreshDataConnectionPrivileges(rolename, privileges);
    }

    public void refreshESPrivileges(long customroleid, Set<RoleESPrivilege> esPrivilege) {
        CustomRoleCache.refreshESPrivileges(customroleid, esPrivilege);
    }

    /**
     * The contain checks delegate directly and do not load the cache first.
     */
    public boolean containModulePrivilege(long customroleId, long moduleId) {
        return CustomRoleCache.containModulePrivilege(customroleId, moduleId);
    }

    public boolean containHomePagePrivilege(long customroleid, long homePageId) {
        return CustomRoleCache.containHomePagePrivilege(customroleid, homePageId);
    }

    public boolean containPlatePrivilege(long roleid, long entryId, String plate) {
        return CustomRoleCache.containPlatePrivilege(roleid, entryId, plate);
    }

    public boolean containEntryPrivilege(long customroleid, int type, long id) {
        return CustomRoleCache.containEntryPrivilege(customroleid, type, id);
    }

    public void refreshEntryPrivileges(long customroleid, int type, long id, long authorized) {
        CustomRoleCache.refreshEntryPrivileges(customroleid, type, id, authorized);
    }
}
