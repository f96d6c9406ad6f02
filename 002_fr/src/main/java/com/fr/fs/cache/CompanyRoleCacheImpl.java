/*
 * Supplies the CompanyRoleCacheProvider that callers use and picks where its calls run from
 * BaseClusterHelper's cluster state. getInstance builds the provider lazily on first use. In one
 * state it is an RPC proxy addressed to the main service IP, in another a local instance that is
 * also registered with RPC as a skeleton, and otherwise a plain local instance. Every instance
 * method forwards unchanged to the static CompanyRoleCache, so all local instances share that one
 * map and hold no state of their own.
 */
package com.fr.fs.cache;

import com.fr.cluster.rpc.RPC;
import com.fr.data.dao.RelationObject;
import com.fr.file.BaseClusterHelper;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.RoleDataConnectionPrivilege;
import com.fr.fs.base.entity.RoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.RoleESPrivilege;
import com.fr.fs.base.entity.RoleEntryPrivilege;
import com.fr.fs.base.entity.RoleHomePagePrivilege;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.RoleTemplatePrivilege;

import java.util.List;
import java.util.Set;

/**
 * 集团角色缓存的实现，集群下由主节点通过RPC提供
 */
public class CompanyRoleCacheImpl implements CompanyRoleCacheProvider {
    /**
     * Set by initCacheImpl and returned by later getInstance calls; it holds either a local
     * CompanyRoleCacheImpl or an RPC proxy.
     */
    private static CompanyRoleCacheProvider companyRoleCacheProvider = null;

    /**
     * Has nothing to set up, since all cached data lives in CompanyRoleCache's static map.
     */
    public CompanyRoleCacheImpl() {
    }

    public static CompanyRoleCacheProvider getInstance() {
        // Built on first use; later calls return the stored provider without reading the cluster
        // state again, so a later change of state is not picked up.
        if (companyRoleCacheProvider == null) {
            initCacheImpl();
        }
        return companyRoleCacheProvider;
    }

    private static synchronized void initCacheImpl() {
        switch (BaseClusterHelper.getClusterState()) {
            // The proxy is created for CompanyRoleCacheImpl at the main service IP, so calls made
            // through it are sent over RPC to that node instead of reading this node's map.
            case 0:
                // 使用主服务节点上缓存的代理
                String mainServiceIP = BaseClusterHelper.getMainServiceIP();
                CompanyRoleCacheProvider cacheProvider = (CompanyRoleCacheProvider) RPC.getProxy(CompanyRoleCacheImpl.class, mainServiceIP);
                companyRoleCacheProvider = cacheProvider;
                break;
            // A local instance serves this node's calls and is registered as a skeleton so that
            // RPC calls from other nodes reach it.
            case 1:
                companyRoleCacheProvider = new CompanyRoleCacheImpl();
                RPC.registerSkeleton(companyRoleCacheProvider);
                break;
            // Any other state gets a local instance with no RPC registration.
            default:
                companyRoleCacheProvider = new CompanyRoleCacheImpl();
        }
    }

    /**
     * Each method below passes its arguments to the static method of the same name in
     * CompanyRoleCache and returns its result unchanged, keeping that class's behaviour, such as
     * readers running initCache and ignoring its errors.
     */
    public boolean containCache(long id) {
        return CompanyRoleCache.containCache(id);
    }

    public void initCache() throws Exception {
        CompanyRoleCache.initCache();
    }

    public void reInitCache() throws Exception {
        CompanyRoleCache.reInitCache();
    }

    public void clearCache() throws Exception {
        CompanyRoleCache.clearCache();
    }

    public void cacheNew(CompanyRole companyRole) throws Exception {
        CompanyRoleCache.cacheNew(companyRole);
    }

    public void removeCache(long roleID) {
        CompanyRoleCache.removeCache(roleID);
    }

    public List<EntryTypeAndID> getAllEntryPrivileges(long roleID) {
        return CompanyRoleCache.getAllEntryPrivileges(roleID);
    }

    /**
     * Returns null for an unknown role, while the entry and module readers return an empty list.
     */
    public List<String> getAllESPrivilegeDescriptions(long roleID) {
        return CompanyRoleCache.getAllESPrivilegeDescriptions(roleID);
    }

    public List<RoleModulePrivilege> getAllModulePrivileges(long roleID) {
        return CompanyRoleCache.getAllModulePrivileges(roleID);
    }

    public List<RoleHomePagePrivilege> getAllHomePagePrivileges(long roleID) {
        return CompanyRoleCache.getAllHomePagePrivileges(roleID);
    }

    public List<RoleTemplatePrivilege> getAllTemplatePrivileges(long roleID) {
        return CompanyRoleCache.getAllTemplatePrivileges(roleID);
    }

    /**
     * When served locally for a known role, this is the cached set object held in
     * CompanyRoleCache, not a copy.
     */
    public Set<RoleDataConnectionPrivilege> getAllDataConnectionPrivileges(long roleID) {
        return CompanyRoleCache.getAllDataConnectionPrivileges(roleID);
    }

    public List<RoleDepAndCRolePrivilege> getAllDepAndCRolePrivileges(long roleID) {
        return CompanyRoleCache.getAllDepAndCRolePrivileges(roleID);
    }

    public List<String> getAllDepAndCRolePrivilegeDescriptions(long roleID) {
        return CompanyRoleCache.getAllDepAndCRolePrivilegeDescriptions(roleID);
    }

    /**
     * Returns null both for an unknown role and for a plate name with no stored set.
     */
    public List getAllPrivilegesWithPlateName(long roleID, java.lang.String plateName) {
        return CompanyRoleCache.getAllPrivilegesWithPlateName(roleID, plateName);
    }

    public boolean containModulePrivilege(long roleID, long moduleID) {
        return CompanyRoleCache.containModulePrivilege(roleID, moduleID);
    }

    public boolean containHomePagePrivilege(long roleID, long homePageID) {
        return CompanyRoleCache.containHomePagePrivilege(roleID, homePageID);
    }

    public boolean containEntryPrivilege(long roleID, int type, long entryID) {
        return CompanyRoleCache.containEntryPrivilege(roleID, type, entryID);
    }

    public boolean containPlatePrivilege(long roleID, long id, String plateName) {
        return CompanyRoleCache.containPlatePrivilege(roleID, id, plateName);
    }

    public void refreshModulePrivileges(long roleID, Set<RoleModulePrivilege> moduleSet) {
        CompanyRoleCache.refreshModulePrivileges(roleID, moduleSet);
    }

    public void refreshHomePagePrivileges(long roleID, Set<RoleHomePagePrivilege> homePageSet) {
        CompanyRoleCache.refreshHomePagePrivileges(roleID, homePageSet);
    }

    public void refreshTemplatePrivileges(long roleID, Set<RoleTemplatePrivilege> templateSet) {
        CompanyRoleCache.refreshTemplatePrivileges(roleID, templateSet);
    }

    /**
     * One of two overloads: this one takes a whole set, while the other takes a single type, entry
     * id and privilege id.
     */
    public void refreshEntryPrivileges(long roleID, Set<RoleEntryPrivilege> roleEntryPrivilege) {
        CompanyRoleCache.refreshEntryPrivileges(roleID, roleEntryPrivilege);
    }

    public void refreshDepAndCrolePrivileges(long roleID, Set<RoleDepAndCRolePrivilege> depRolePrivileges) {
        CompanyRoleCache.refreshDepAndCrolePrivileges(roleID, depRolePrivileges);
    }

    public void refreshDataConnectionPrivileges(long roleID, Set<RoleDataConnectionPrivilege> depRolePrivileges) {
        CompanyRoleCache.refreshDataConnectionPrivileges(roleID, depRolePrivileges);
    }

    public void refreshESPrivileges(long roleID, Set<RoleESPrivilege> esPrivileges) {
        CompanyRoleCache.refreshESPrivileges(roleID, esPrivileges);
    }

    public void refreshPrivilegesWithPlateName(long roleID, java.util.Set<RelationObject> roleEntryPrivilege, String plateName) {
        CompanyRoleCache.refreshPrivilegesWithPlateName(roleID, roleEntryPrivilege, plateName);
    }

    public void refreshEntryPrivileges(long roleID, int type, long entryID, long privilegeID) {
        CompanyRoleCache.refreshEntryPrivileges(roleID, type, entryID, privilegeID);
    }


}
