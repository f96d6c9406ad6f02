/*
 * Keeps a static, in-process map from company role id to a RoleCacheInfo that holds that role's
 * privilege sets, which are loaded from CompanyRoleDAO. initCache fills the map from findAll only
 * while it is empty, so an empty map means "not loaded". Every getAll reader therefore calls
 * initCache first, ignores any error it raises and then reads whatever the map holds. Most readers
 * lock the role's RoleCacheInfo and copy its contents into a new collection, while the contain and
 * refresh methods pass the map to RoleCacheUtils. Adding or removing one role uses locks from
 * IDLockCreator keyed by role id, and loading, reloading and clearing the whole map lock the map
 * itself.
 */
package com.fr.fs.cache;

import com.fr.data.dao.RelationObject;
import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.RoleDataConnectionPrivilege;
import com.fr.fs.base.entity.RoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.RoleESPrivilege;
import com.fr.fs.base.entity.RoleEntryPrivilege;
import com.fr.fs.base.entity.RoleHomePagePrivilege;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.RoleTemplatePrivilege;
import com.fr.fs.control.dao.CompanyRoleDAO;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 集团角色权限缓存<br/>
 * 缓存情况分为对单个权限的扩展和删除。多个权限的设置。<br/>
 * 读操作有以下几种：
 * 1.单个权限的判断。
 * 2.多个权限的取得。
 */
public class CompanyRoleCache {
    /**
     * Hashtable synchronizes each call on the table itself, the same monitor that initCache,
     * reInitCache and clearCache hold, so a bulk load or reload blocks every other map call until
     * it ends. Hashtable rejects null keys and values; cache() filters out null roles before
     * putting.
     */
    private static final Map<Long, RoleCacheInfo> ROLE_MAP = new Hashtable<>(128); // 角色id和信息

    /**
     * Supplies the lock objects that cacheNew and removeCache take by role id; each getIDLock call
     * is paired with releaseIDLock in a finally block.
     */
    private static final IDLockCreator COMPANY_ROLE_ID_LOCK_CREATOR = new IDLockCreator();

    /**
     * Only a presence check that never triggers initCache, so it returns false for every id until
     * something loads the map.
     */
    public static boolean containCache(long id) {
        return ROLE_MAP.containsKey(id);
    }

    /**
     * 缓存为空时从数据库加载所有集团角色
     *
     * @throws Exception 初始化出错的时候抛异常出去
     */
    public static void initCache() throws Exception {
        // Holding the map lock makes the empty check and the load one step, so two concurrent
        // first callers load the roles once. The monitor is reentrant, which lets reInitCache call
        // this method while it already holds the lock.
        synchronized (ROLE_MAP) {
            if (ROLE_MAP.isEmpty()) {
                try {
                    List companyRoleList = FSConfig.getProviderInstance().getControl().getCompanyRoleDAO().findAll();
                    if (companyRoleList != null) {
                        for (Object o1 : companyRoleList) {
                            CompanyRole companyRole = (CompanyRole) o1;
                            // Each role costs seven DAO privilege queries in
                            // createCompanyRoleCacheInfo, so load time grows with the number of
                            // roles.
                            cache(companyRole);
                        }
                    }
                } catch (Exception e) {
                    // Clearing on failure drops the roles loaded so far, leaving the map empty
                    // again, so the next initCache call retries the full load instead of treating
                    // a partial cache as loaded.
                    ROLE_MAP.clear();
                    throw e;
                }
            }
        }
    }

    /**
     * 重新初始化cache
     *
     * @throws Exception 初始化出错的时候抛异常出去
     */
    public static void reInitCache() throws Exception {
        synchronized (ROLE_MAP) {
            // Clearing first forces initCache past its isEmpty guard, and both steps run under one
            // lock, so no other map call sees the empty gap between them. If the reload fails, the
            // map stays empty.
            CompanyRoleCache.ROLE_MAP.clear();
            initCache();
        }
    }

    /**
     * After this, the next getAll reader reloads everything through initCache, whereas
     * containModulePrivilege returns false until that happens.
     */
    public static void clearCache() throws Exception {
        synchronized (CompanyRoleCache.ROLE_MAP) {
            CompanyRoleCache.ROLE_MAP.clear();
        }
    }

    private static void cache(CompanyRole companyRole) throws Exception {
        // Null roles and negative ids are skipped and never get an entry; id 0 is accepted.
        if (companyRole == null || companyRole.getId() < 0) {
            return;
        }
        RoleCacheInfo roleCacheInfo = createCompanyRoleCacheInfo(companyRole);
        ROLE_MAP.put(companyRole.getId(), roleCacheInfo);
    }

    /**
     * 新增一个集团角色的时候，需要在Cache中手动cache一下，否则查询不到此角色
     * 对当前角色加锁，已缓存的角色不会被覆盖
     *
     * @param companyRole 集团角色
     * @throws Exception 角色获取时候出错
     */
    public static void cacheNew(CompanyRole companyRole) throws Exception {
        // Negative ids are ignored, matching cache() and removeCache.
        if (companyRole == null || companyRole.getId() < 0) {
            return;
        }
        // Loading first matters: on an empty map initCache reads every role from the DAO, possibly
        // including this one with its full privileges, and the containsKey check below then keeps
        // that entry rather than replacing it.
        initCache();
        Object lock = COMPANY_ROLE_ID_LOCK_CREATOR.getIDLock(companyRole.getId());
        try {
            synchronized (lock) {
                // An existing entry wins, so calling this twice for one role, or for a role that
                // is already loaded, changes nothing.
                if (ROLE_MAP.containsKey(companyRole.getId())) {
                    return;
                }
                // The entry starts as a bare RoleCacheInfo; unlike entries built by cache(), no
                // DAO privilege query runs for it here.
                RoleCacheInfo roleCacheInfo = new RoleCacheInfo();
                ROLE_MAP.put(companyRole.getId(), roleCacheInfo);
            }
        } finally {
            // Released in finally so the lock is handed back on the early return above and when an
            // exception is thrown.
            COMPANY_ROLE_ID_LOCK_CREATOR.releaseIDLock();
        }
    }

    /**
     * Runs seven DAO queries by role id and copies each result into its matching set; a null
     * result leaves that set as constructed. Elements are cast one by one, so a result of another
     * element type throws ClassCastException, and during initCache that empties the whole map.
     */
    private static RoleCacheInfo createCompanyRoleCacheInfo(CompanyRole companyRole) throws Exception {
        RoleCacheInfo info = new RoleCacheInfo();
        CompanyRoleDAO companyRoleDAO = FSConfig.getProviderInstance().getControl().getCompanyRoleDAO();
        Set ePrivileges = companyRoleDAO.getEntryPrivileges(companyRole.getId());
        if (ePrivileges != null) {
            for (Object ePrivilege : ePrivileges) {
                RoleEntryPrivilege rPrivilige = (RoleEntryPrivilege) ePrivilege;
                // Entry privileges keep type, entry id and the view, authorized and edit values,
                // while the extension-service privileges below keep only type and id.
                info.entryPrivilegeSet.add(EntryTypeAndID.getInstance(rPrivilige.getType(), rPrivilige.getEntryid(),
                        rPrivilige.getView(), rPrivilige.getAuthorized(), rPrivilige.getEdit()));
            }
        }
        Set esPrivileges = companyRoleDAO.getESPrivileges(companyRole.getId());
        if (esPrivileges != null) {
            for (Object esPrivilege : esPrivileges) {
                RoleESPrivilege rPrivilige = (RoleESPrivilege) esPrivilege;
                info.ESPrivilegeSet.add(EntryTypeAndID.getInstance(rPrivilige.getType(), rPrivilige.getEntryID()));
            }
        }
        Set moduleP = companyRoleDAO.getModulePrivileges(companyRole.getId());
        if (moduleP != null) {
            for (Object aModuleP : moduleP) {
                info.moduleSet.add((RoleModulePrivilege) aModuleP);
            }
        }
        Set homePageP = companyRoleDAO.getHomePagePrivileges(companyRole.getId());
        if (homePageP != null) {
            for (Object aHomePageP : homePageP) {
                info.homePagePrivilegeSet.add((RoleHomePagePrivilege) aHomePageP);
            }
        }
        Set deptRoleP = companyRoleDAO.getDepAndCrolePrivileges(companyRole.getId());
        if (deptRoleP != null) {
            for (Object aDeptRoleP : deptRoleP) {
                info.deptAndCustomRolePrivilegeSet.add((RoleDepAndCRolePrivilege) aDeptRoleP);
            }
        }
        Set tempP = companyRoleDAO.getTemplatePrivileges(companyRole.getId());
        if (tempP != null) {
            for (Object aTempP : tempP) {
                info.templateSet.add((RoleTemplatePrivilege) aTempP);
            }
        }
        Set dsP = companyRoleDAO.getDataConnectionPrivileges(companyRole.getId());
        if (dsP != null) {
            for (Object aDsP : dsP) {
                info.dataConnectionSet.add((RoleDataConnectionPrivilege) aDsP);
            }
        }
        //初始化相关清单的值
        info.addPrivileges4Plates(companyRole.getId(), true);
        return info;
    }

    /**
     * 删除缓存
     *
     * @param companyRoleID 集团角色id
     */
    public static void removeCache(long companyRoleID) {
        // Negative ids are ignored; removing an id that is not cached does nothing.
        if (companyRoleID < 0) {
            return;
        }
        // Uses the same IDLockCreator as cacheNew for this role id.
        Object lock = COMPANY_ROLE_ID_LOCK_CREATOR.getIDLock(companyRoleID);
        try {
            synchronized (lock) {
                ROLE_MAP.remove(companyRoleID);
            }
        } finally {
            COMPANY_ROLE_ID_LOCK_CREATOR.releaseIDLock();
        }
    }

    //读权限信息

    /**
     * 取得角色的所有入口类型权限
     *
     * @param companyRoleID 集团角色ID
     * @return 入口权限列表
     */
    public static List<EntryTypeAndID> getAllEntryPrivileges(long companyRoleID) {
        // Load failures are swallowed here and in every reader below; the lookup then runs on
        // whatever the map holds, which is empty after a failed load, so the caller gets an empty
        // result rather than an exception.
        try {
            initCache();
        } catch (Exception e) {
            // do nothing
        }
        RoleCacheInfo info = ROLE_MAP.get(companyRoleID);
        List<EntryTypeAndID> list = new ArrayList<>();
        if (info != null) {
            // Locking the role's info keeps this copy from interleaving with other code that
            // synchronizes on the same info object.
            synchronized (info) {
                for (Object o : info.entryPrivilegeSet) {
                    EntryTypeAndID typeAndID = (EntryTypeAndID) o;
                    // Each element is rebuilt through EntryTypeAndID.getInstance from its five
                    // values instead of being added as it is.
                    list.add(EntryTypeAndID.getInstance(typeAndID.getType(), typeAndID.getId(),
                            typeAndID.getView(), typeAndID.getAuthorized(), typeAndID.getEdit()));
                }
                return list;
            }
        }
        // An unknown role id or a failed load gives an empty list, not null.
        return list;
    }

    /**
     * 取得权限说明信息
     *
     * @param companyRoleID 集团角色ID
     * @return String列表 type+id
     */
    public static List<String> getAllESPrivilegeDescriptions(long companyRoleID) {
        try {
            initCache();
        } catch (Exception e) {
            // do nothing
        }
        RoleCacheInfo info = ROLE_MAP.get(companyRoleID);
        if (info != null) {
            synchronized (info) {
                List<String> list = new ArrayList<>();
                for (Object o : info.ESPrivilegeSet) {
                    EntryTypeAndID esPrivilege = (EntryTypeAndID) o;
                    // Type and id are joined with no separator: type 3 with id 12 gives "312".
                    list.add(esPrivilege.getType() + "" + esPrivilege.getId());
                }
                return list;
            }
        }
        // Unlike the entry reader, an unknown role gives null here, so callers must check for it.
        return null;
    }

    /**
     * 取得角色的所有模块权限
     *
     * @param companyRoleID 集团角色ID
     * @return 模块权限列表
     */
    public static List<RoleModulePrivilege> getAllModulePrivileges(long companyRoleID) {
        try {
            initCache();
        } catch (Exception e) {
            // do nothing
        }
        RoleCacheInfo info = ROLE_MAP.get(companyRoleID);
        List<RoleModulePrivilege> list = new ArrayList<>();
        if (info != null) {
            synchronized (info) {
                for (RoleModulePrivilege aModulePrivilege : info.moduleSet) {
                    list.add(aModulePrivilege);
                }
                return list;
            }
        }
        return list;
    }

    /**
     * 取得角色的所有可查看的首页权限
     *
     * @param companyRoleID 集团角色ID
     * @return 首页权限列表
     */
    public static List<RoleHomePagePrivilege> getAllHomePagePrivileges(long companyRoleID) {
        try {
            initCache();
        } catch (Exception e) {
            // do nothing
        }
        RoleCacheInfo info = ROLE_MAP.get(companyRoleID);
        List<RoleHomePagePrivilege> list = new ArrayList<>();
        if (info != null) {
            synchronized (info) {
                for (RoleHomePagePrivilege aHomePagePrivilegeSet : info.homePagePrivilegeSet) {
                    // Only privileges with a positive view value are returned; those with 0 or
                    // less stay cached but are filtered out.
                    if (aHomePagePrivilegeSet.getView() > 0) {
                        list.add(aHomePagePrivilegeSet);
                    }
                }
                return list;
            }
        }
        return list;
    }

    /**
     * 取得角色的所有模版权限
     *
     * @param companyRoleID 集团角色ID
     * @return 模板权限列表
     */
    public static List<RoleTemplatePrivilege> getAllTemplatePrivileges(long companyRoleID) {
        try {
            initCache();
        } catch (Exception e) {
            // do nothing
        }
        RoleCacheInfo info = ROLE_MAP.get(companyRoleID);
        List<RoleTemplatePrivilege> list = new ArrayList<>();
        if (info != null) {
            // Copies into a new list, so the caller can change the list without touching the
            // cached set, although the elements are shared.
            for (RoleTemplatePrivilege aTempP : info.templateSet) {
                list.add(aTempP);
            }
        }
        return list;
    }

    /**
     * 取得角色的所有数据连接权限
     *
     * @param companyRoleID 集团角色ID
     * @return 数据连接权限集合
     */
    public static Set<RoleDataConnectionPrivilege> getAllDataConnectionPrivileges(long companyRoleID) {
        try {
            initCache();
        } catch (Exception e) {
            // do nothing
        }
        RoleCacheInfo info = ROLE_MAP.get(companyRoleID);
        Set<RoleDataConnectionPrivilege> set = new HashSet<>();
        if (info != null) {
            // For a known role the cached set itself is returned, not a copy, so any change the
            // caller makes shows up in later reads. The new empty HashSet is returned only for an
            // unknown role.
            set = info.dataConnectionSet;
        }
        return set;
    }

    /**
     * 取得角色的所有部门和岗位权限
     *
     * @param companyRoleID 集团角色ID
     * @return 部门和岗位权限列表
     */
    public static List<RoleDepAndCRolePrivilege> getAllDepAndCRolePrivileges(long companyRoleID) {
        try {
            initCache();
        } catch (Exception e) {
            // do nothing
        }
        RoleCacheInfo info = ROLE_MAP.get(companyRoleID);
        List<RoleDepAndCRolePrivilege> list = new ArrayList<>();
        if (info != null) {
            synchronized (info) {
                for (RoleDepAndCRolePrivilege aDeptAndCustomRolePrivilegeSet : info.deptAndCustomRolePrivilegeSet) {
                    list.add(aDeptAndCustomRolePrivilegeSet);
                }
                return list;
            }
        }
        return list;
    }

    /**
     * 取得角色的所有部门和岗位权限的描述信息
     *
     * @param companyRoleID 集团角色ID
     * @return 描述列表 type+ID
     */
    public static List<String> getAllDepAndCRolePrivilegeDescriptions(long companyRoleID) {
        try {
            initCache();
        } catch (Exception e) {
            // do nothing
        }
        RoleCacheInfo info = ROLE_MAP.get(companyRoleID);
        List<String> list = new ArrayList<>();
        if (info != null) {
            synchronized (info) {
                for (RoleDepAndCRolePrivilege aDeptAndCustomRolePrivilegeSet : info.deptAndCustomRolePrivilegeSet) {
                    // Joined the same way as the extension-service descriptions, type then
                    // deporcroleid with no separator; unlike that method, an unknown role yields
                    // an empty list.
                    list.add(aDeptAndCustomRolePrivilegeSet.getType() + "" + aDeptAndCustomRolePrivilegeSet.getDeporcroleid());
                }
            }
        }
        return list;
    }

    /**
     * 取得角色在指定清单下拥有的权限
     *
     * @param companyRoleID 集团角色ID
     * @param plateName     清单名
     * @return 权限列表，角色或清单不存在时返回null
     */
    public static List getAllPrivilegesWithPlateName(long companyRoleID, String plateName) {
        try {
            initCache();
        } catch (Exception e) {
            // do nothing
        }
        RoleCacheInfo info = ROLE_MAP.get(companyRoleID);
        if (info != null) {
            synchronized (info) {
                List list = new ArrayList();
                // A null set here means the role has nothing stored under this plate name, and
                // that null is passed through to the caller.
                Set set = info.getPlatePrivilege(plateName);
                if (set == null) {
                    return null;
                }
                for (Object aSet : set) {
                    list.add(aSet);
                }
                return list;
            }
        }
        // Also null for an unknown role, so a null result does not tell the two cases apart.
        return null;
    }

    // 权限判断

    /**
     * 判断角色是否有模块权限
     *
     * @param roleID   角色id
     * @param moduleID 模块ID
     * @return 有则返回true
     */
    public static boolean containModulePrivilege(long roleID, long moduleID) {
        // Unlike the readers, this runs no initCache: an empty map means false, and a non-empty
        // map is searched as it stands.
        if (ROLE_MAP.isEmpty()) {
            return false;
        }
        return RoleCacheUtils.containModulePrivilege(ROLE_MAP, roleID, moduleID);
    }

    /**
     * 判断角色是否有首页权限
     *
     * @param roleID     角色id
     * @param homePageID 首页ID
     * @return 是
     */
    public static boolean containHomePagePrivilege(long roleID, long homePageID) {
        // No emptiness guard or load here; the map goes to RoleCacheUtils as it is.
        return RoleCacheUtils.containHomePagePrivilege(ROLE_MAP, roleID, homePageID);
    }

    /**
     * 判断角色是否有入口权限
     *
     * @param roleID  角色id
     * @param type    入口类型
     * @param entryID 入口id
     * @return 是
     */
    public static boolean containEntryPrivilege(long roleID, int type, long entryID) {
        return RoleCacheUtils.containEntryPrivilege(ROLE_MAP, roleID, type, entryID);
    }

    /**
     * 一个角色是否拥有一个清单的权限
     *
     * @param roleID     角色id
     * @param id         入口id
     * @param plateTable 清单表名
     * @return 是
     */
    public static boolean containPlatePrivilege(long roleID, long id, String plateTable) {
        return RoleCacheUtils.containPlatePrivilege(ROLE_MAP, roleID, id, plateTable);
    }

    // 设置权限

    /**
     * 修改一个角色的权限集合
     *
     * @param roleID   角色id
     * @param moduleSet 模块列表
     */
    public static void refreshModulePrivileges(long roleID, Set<RoleModulePrivilege> moduleSet) {
        // None of the refresh methods calls initCache; each passes the shared map, the role id and
        // the new values to RoleCacheUtils.
        RoleCacheUtils.refreshModulePrivileges(ROLE_MAP, roleID, moduleSet);
    }

    /**
     * 更新一个角色的首页权限
     *
     * @param roleID   角色id
     * @param homePageSet 首页列表
     */
    public static void refreshHomePagePrivileges(long roleID, Set<RoleHomePagePrivilege> homePageSet) {
        RoleCacheUtils.refreshHomePagePrivileges(ROLE_MAP, roleID, homePageSet);
    }

    /**
     * 更新一个角色的模板权限
     *
     * @param roleID      角色id
     * @param templateSet 模板列表
     */
    public static void refreshTemplatePrivileges(long roleID, Set<RoleTemplatePrivilege> templateSet) {
        RoleCacheUtils.refreshTemplatePrivileges(ROLE_MAP, roleID, templateSet);
    }


    /**
     * 更新一个角色的入口权限
     *
     * @param roleID             角色id
     * @param roleEntryPrivilege 权限
     */
    public static void refreshEntryPrivileges(long roleID, Set<RoleEntryPrivilege> roleEntryPrivilege) {
        RoleCacheUtils.refreshEntryPrivileges(ROLE_MAP, roleID, roleEntryPrivilege);
    }

    /**
     * 设置角色的部门和岗位权限
     *
     * @param companyRoleID 集团角色ID
     * @param depRolePrivileges  部门或者岗位权限列表
     */
    public static void refreshDepAndCrolePrivileges(long companyRoleID, Set<RoleDepAndCRolePrivilege> depRolePrivileges) {
        RoleCacheUtils.refreshDepAndCRolePrivileges(ROLE_MAP, companyRoleID, depRolePrivileges);
    }

    /**
     * 设置角色的数据连接权限
     *
     * @param companyRoleID 集团角色ID
     * @param depRolePrivileges  数据连接权限列表
     */
    public static void refreshDataConnectionPrivileges(long companyRoleID, Set<RoleDataConnectionPrivilege> depRolePrivileges) {
        RoleCacheUtils.refreshDataConnectionPrivileges(ROLE_MAP, companyRoleID, depRolePrivileges);
    }

    /**
     * 更新一个角色的扩展权限
     *
     * @param roleID   角色id
     * @param esSet 扩展权限列表
     */
    public static void refreshESPrivileges(long roleID, Set<RoleESPrivilege> esSet) {
        RoleCacheUtils.refreshESPrivileges(ROLE_MAP, roleID, esSet);
    }

    /**
     *  更新一个清单权限
     *
     * @param roleID             角色id
     * @param roleEntryPrivilege 权限
     * @param plateName          清单名
     */
    public static void refreshPrivilegesWithPlateName(long roleID, java.util.Set<RelationObject> roleEntryPrivilege, String plateName) {
        RoleCacheUtils.refreshPlatePrivileges(ROLE_MAP, roleID, roleEntryPrivilege, plateName);
    }

    /**
     * 刷新入口的权限
     *
     * @param roleID      角色id
     * @param type        入口类型
     * @param entryID     入口ID
     * @param privilegeID 权限ID
     */
    public static void refreshEntryPrivileges(long roleID, int type, long entryID, long privilegeID) {
        // Overload that names one entry by type and id, plus a privilege id, instead of passing a
        // whole set.
        RoleCacheUtils.refreshEntryPrivileges(ROLE_MAP, roleID, type, entryID, privilegeID);
    }

}
