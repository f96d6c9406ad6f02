/*
 * Coordinates company roles, each of which pairs a department ID with a post ID, between the
 * company-role DAO reached through FSConfig, the role privilege cache and the user cache.
 * Privilege reads come from CompanyRoleCacheImpl. Privilege writes go to the DAO while holding a
 * per-role lock from IDLockCreator. After the lock is released, that privilege kind is reloaded
 * from the DAO into the cache, and the whole cache is re-initialised if the reload fails. Two
 * sentinel IDs, "all departments" and "all posts", are looked up lazily from the database. Role
 * lookups use them to include, exclude or create on demand the roles that span every department or
 * every post.
 */
package com.fr.fs.control;

import com.fr.base.FRContext;
import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.Post;
import com.fr.fs.base.entity.RoleDataConnectionPrivilege;
import com.fr.fs.base.entity.RoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.RoleHomePagePrivilege;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.RoleTemplatePrivilege;
import com.fr.fs.cache.CompanyRoleCacheImpl;
import com.fr.fs.cache.EntryTypeAndID;
import com.fr.fs.cache.IDLockCreator;
import com.fr.fs.cache.UserCacheImpl;
import com.fr.fs.web.FSConstants;
import com.fr.general.FRLogger;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * JRole 控制器
 */
public class CompanyRoleControl {
    /**
     * Lazily created singleton. getInstance builds it on first use without synchronisation, and
     * reset clears it, which also discards the sentinel IDs resolved by the old instance.
     */
    private static CompanyRoleControl jc = null;
    /**
     * Hands out one lock object per role ID through getIDLock. Every user in this class pairs that
     * call with releaseIDLock in a finally block, so the release runs even when the DAO throws.
     */
    private final IDLockCreator jroleDaoIDLockCreator = new IDLockCreator();

    /**
     * Encodes the "all departments" ID state: any value >= 0 is the resolved ID, values below -1
     * mean it is not yet resolved, and -1 means the retries are used up. Each failed lookup adds
     * 1, so starting from -5 the lookup is tried at -5, -4, -3 and -2, four tries in all, before
     * every later call fails at once.
     */
    private long DEPARTMENT_ALL = -5L;
    /**
     * Same state encoding and retry count as DEPARTMENT_ALL, but for the "all posts" ID resolved
     * by getPostAllID.
     */
    private long POST_ALL = -5L;

    /**
     * Without a lock, two threads racing on the first call may each create an instance, and each
     * instance would keep its own sentinel state and lock creator.
     */
    public static CompanyRoleControl getInstance() {
        if (jc == null) {
            jc = new CompanyRoleControl();
        }
        return jc;
    }

    /**
     * 从数据库获取不受权限检查的部门名称对应的部门id
     *
     * @return 不受权限检查的部门的id
     */
    public long getDepartmentAllID() {
        // A value of -1 means all retries have failed, so the method throws here without touching
        // the database again.
        if (DEPARTMENT_ALL == -1L) {
            throw new RuntimeException("[DEPARTMENT_ALL_ID] inited failed!");
        } else if (DEPARTMENT_ALL >= 0L) {
            return DEPARTMENT_ALL;
        } else {
            // Locks on the shared name constant so that only one thread performs the lookup. A
            // thread that waited here re-reads the state below.
            synchronized (FSConstants.COMPANYROLE.DEPARTMENT_ALL_NAME) {
                // Checked again inside the lock because another thread may already have resolved
                // the ID (>= 0) or used up the retries (-1) while this thread waited.
                if (DEPARTMENT_ALL < -1L) {
                    try {
                        // The department is found by name under parent ID -2, so a department with
                        // the same name under a different parent does not match.
                        Department department = FSConfig.getProviderInstance().getControl().getDepartmentDAO().findByNameAndPid(FSConstants.COMPANYROLE.DEPARTMENT_ALL_NAME, -2L);
                        long id = -1L;
                        if (department != null) {
                            id = department.getId();
                        }
                        if (id < 0L) {
                            // A missing row is only logged here. The failure is counted and thrown
                            // just below, together with the exception case.
                            FRContext.getLogger().error("Can not find no-check-department!");
                        } else {
                            DEPARTMENT_ALL = id;
                        }
                    } catch (Exception e) {
                        // DAO exceptions are swallowed here so that they count as one failed
                        // attempt instead of escaping before the counter is updated.
                        FRContext.getLogger().error(e.getMessage(), e);
                    }
                    if (DEPARTMENT_ALL < 0L) {
                        // Uses up one retry before throwing. For example, -3 becomes -2, so the
                        // next call will still try once more, and a failure from -2 reaches -1 and
                        // stops further lookups.
                        DEPARTMENT_ALL += 1L;
                        throw new RuntimeException("[DEPARTMENT_ALL_ID] inited failed!");
                    }
                }

                // Reached when this thread resolved the ID or when another thread resolved it
                // while this one waited for the lock.
                return DEPARTMENT_ALL;
            }
        }
    }

    /**
     * 从数据库获取不受权限检查的职务名称对应的职务id
     *
     * @return 不受权限检查的职务的id
     */
    public long getPostAllID() {
        // -1 means the post lookup has used all its retries, so the method throws at once.
        if (POST_ALL == -1L) {
            throw new RuntimeException("[POST_ALL] inited failed!");
        } else if (POST_ALL >= 0L) {
            return POST_ALL;
        } else {
            // Same double-checked, lock-on-constant scheme as getDepartmentAllID. Unlike the
            // department lookup, the post is matched by name alone, with no parent filter.
            synchronized (FSConstants.COMPANYROLE.POST_ALL_NAME) {
                if (POST_ALL < -1L) {
                    try {
                        Post post = FSConfig.getProviderInstance().getControl().getPostDAO().findByPostName(FSConstants.COMPANYROLE.POST_ALL_NAME);
                        long id = -1L;
                        if (post != null) {
                            id = post.getId();
                        }
                        if (id < 0L) {
                            FRContext.getLogger().error("Can not find no-check-post!");
                        } else {
                            POST_ALL = id;
                        }
                    } catch (Exception e) {
                        FRContext.getLogger().error(e.getMessage(), e);
                    }
                    if (POST_ALL < 0L) {
                        // One retry used up before throwing: starting at -5, the fourth failure
                        // leaves POST_ALL at -1.
                        POST_ALL += 1L;
                        throw new RuntimeException("[POST_ALL] inited failed!");
                    }
                }

                return POST_ALL;
            }
        }
    }

    /**
     * 获得系统中所有的公司角色
     *
     * @return 系统中所有的公司角色列表
     * @throws Exception 系统异常
     */
    public List getAllCompanyRole() throws Exception {
        // Reads straight from the DAO, not from the role cache, so every call hits the database.
        return FSConfig.getProviderInstance().getControl().getCompanyRoleDAO().findAll();
    }

    /**
     * 获得系统中所有的自定义角色
     *
     * @return 系统中所有的自定义角色列表
     * @throws Exception 系统异常
     */
    public List getAllCustomRole() throws Exception {
        // Also a direct DAO read. getAllCompanyRole4Designer relies on the returned list accepting
        // addAll.
        return FSConfig.getProviderInstance().getControl().getCustomRoleDAO().findAll();
    }

    /**
     * 给设计器 使用 获得系统中所有的公司角色名称列表
     *
     * @return 公司角色名称列表
     * @throws Exception 异常
     */
    public String[] getAllCompanyRole4Designer() throws Exception {
        // Custom roles are appended to the list returned for company roles, so the result lists
        // company roles first and custom roles after them, in DAO order.
        List company = getAllCompanyRole();
        company.addAll(getAllCustomRole());
        int size = company.size();
        String[] name = new String[size];
        for (int i = 0; i < size; i++) {
            Object item = company.get(i);
            // Any entry that is not a CompanyRole is cast to CustomRole, so the list must hold
            // only those two types.
            if (item instanceof CompanyRole) {
                CompanyRole role = (CompanyRole) item;
                String dName = DepartmentControl.getInstance().getDepartmentShowName(role.getDepartmentId(), ",");
                String pName = PostControl.getInstance().getPostName(role.getPostId());
                // The department show name, joined with "," across its parts, is concatenated with
                // the post name without a separator. For example, "Sales" and "Manager" give
                // "SalesManager".
                name[i] = dName + pName;
            } else {
                name[i] = ((CustomRole) item).getRolename();
            }
        }
        return name;
    }

    /**
     * 获得所有注册的JRole的状态信息，包含部门全部的情况
     * JSONArray的每一项是一个JSONObject,每个对象的结构与CompanyRole.createJSONConfig()相同，
     * 增加了departmentname和postname两个字段
     *
     * @return 注册的JRole的状态信息
     * @throws Exception 系统异常
     */
    public JSONArray getAllCompanyRoleInfoWithDepAll() throws Exception {
        JSONArray jsonArray = new JSONArray();

        // Unlike getAllCompanyRoleInfo, this keeps the roles tied to the "all departments" or "all
        // posts" sentinel IDs.
        List company = getAllCompanyRole();
        if (company != null) {
            int size = company.size();
            for (int i = 0; i < size; i++) {
                CompanyRole role = (CompanyRole) company.get(i);
                JSONObject jsonObject = role.createJSONConfig();
                String dName = DepartmentControl.getInstance().getDepartmentShowName(role.getDepartmentId(), ",");
                String pName = PostControl.getInstance().getPostName(role.getPostId());
                // A role whose department or post name resolves to null is left out of the array,
                // not added without names.
                if (dName != null && pName != null) {
                    jsonObject.put("departmentname", dName);
                    jsonObject.put("postname", pName);
                    jsonArray.put(jsonObject);
                }
            }
        }
        return jsonArray;
    }

    /**
     * 获得所有注册的JRole的状态信息
     * JSONArray的每一项是一个JSONObject,每个对象的结构与CompanyRole.createJSONConfig()相同，
     * 增加了departmentname和postname两个字段
     *
     * @return 注册的JRole的状态信息
     * @throws Exception 系统异常
     */
    public JSONArray getAllCompanyRoleInfo() throws Exception {
        JSONArray jsonArray = new JSONArray();

        List company = getAllCompanyRole();
        if (company != null) {
            int size = company.size();
            for (int i = 0; i < size; i++) {
                CompanyRole role = (CompanyRole) company.get(i);
                // Skips the sentinel-based roles. Both getAllID calls can throw RuntimeException
                // when a sentinel could not be resolved, which aborts the whole listing.
                if (role.getDepartmentId() == getInstance().getDepartmentAllID() || role.getPostId() == getInstance().getPostAllID()) {
                    continue;
                }
                JSONObject jsonObject = role.createJSONConfig();
                String dName = DepartmentControl.getInstance().getDepartmentShowName(role.getDepartmentId(), ",");
                String pName = PostControl.getInstance().getPostName(role.getPostId());
                if (dName != null && pName != null) {
                    jsonObject.put("departmentname", dName);
                    jsonObject.put("postname", pName);
                    jsonArray.put(jsonObject);
                }
            }
        }
        return jsonArray;
    }

    /**
     * 获得某个部门下针对所有的职务的职务权限
     *
     * @param departmentId 部门id
     * @return 职务权限信息
     * @throws Exception 系统异常
     */
    public JSONObject getAllPostitonRoleInfoByDepartment(long departmentId) throws Exception {
        // Pairs the department with the "all posts" sentinel, so the role is created on first
        // request. This can throw if the post sentinel cannot be resolved.
        return getOrCreateAllRole(departmentId, getPostAllID()).createJSONConfig();
    }

    /**
     * 获得某个职务下针对所有的部门的部门权限
     *
     * @param postId 职务id
     * @return 部门权限信息
     * @throws Exception 系统异常
     */
    public JSONObject getAllDepartmentRoleInfoByPosition(long postId) throws Exception {
        // Pairs the post with the "all departments" sentinel, so that role is also created when it
        // is missing.
        return getOrCreateAllRole(getDepartmentAllID(), postId).createJSONConfig();
    }

    /**
     * 获得对于特定部门和职务的JRole，不存在会创建（包含部门全部和职务全部)
     *
     * @param departmentId 部门id
     * @param postId       职务id
     * @return 符合条件的JRole信息
     * @throws Exception 系统异常
     */
    public CompanyRole getOrCreateAllRole(long departmentId, long postId) throws Exception {
        // For an ordinary pair, getJRole returns the roles of this post and of the all-posts
        // sentinel across the department path. The loop below keeps only the exact department and
        // post match.
        List arrRole = getJRole(departmentId, postId);

        CompanyRole specialRole = null;
        for (Iterator iterator = arrRole.iterator(); iterator.hasNext(); ) {
            CompanyRole role = (CompanyRole) iterator.next();
            // Both IDs must match exactly. A role found only through an ancestor department or
            // through a sentinel is not selected.
            if (role.getDepartmentId() == departmentId) {
                if (role.getPostId() == postId) {
                    specialRole = role;
                    break;
                }
            }
        }
        //没有这种特别JRole（即针对部门全部和职务全部的JRole）
        if (specialRole == null) {
            // A missing role is created only when one side is a sentinel. For an ordinary pair
            // with no exact match, null is returned.
            if (departmentId == getDepartmentAllID() || postId == getPostAllID()) {
                // The constructor takes the post ID first and the department ID second, the
                // reverse of this method's parameter order.
                specialRole = new CompanyRole(postId, departmentId, "");
                // addCompanyRole resets the ID and saves the role. If the save assigns no ID, the
                // unsaved role is still returned.
                addCompanyRole(specialRole);
            }
        }
        return specialRole;
    }


    /**
     * 获得涉及到的JRole，返回数组列
     *
     * @param departmentId 部门的id
     * @param postId       职务id
     * @return 符合条件的JRole信息
     * @throws Exception 系统异常
     */
    public List<CompanyRole> getJRole(long departmentId, long postId) throws Exception {
        //排除部门全部和职务全部
        if (postId >= 0L && postId != getPostAllID() && departmentId >= 0 && departmentId != getDepartmentAllID()) {
            //有对应的部门和职务
            List arrRole = new ArrayList();
            // The department IDs from getDepartmentIDPath get one extra slot at the end for the
            // "all departments" sentinel. For example, a path of [1, 4, 9] becomes the filter [1,
            // 4, 9, ALL].
            Long[] resultDepartmentIds = DepartmentControl.getInstance().getDepartmentIDPath(departmentId);
            Long[] filterDepartmentIds;
            // With no path, the filter holds only the sentinel, because the single slot is filled
            // just below.
            if (resultDepartmentIds == null) {
                filterDepartmentIds = new Long[1];
            } else {
                filterDepartmentIds = new Long[resultDepartmentIds.length + 1];
                for (int i = 0; i < resultDepartmentIds.length; i++) {
                    filterDepartmentIds[i] = resultDepartmentIds[i];
                }
            }
            //加上部门全部
            filterDepartmentIds[filterDepartmentIds.length - 1] = new Long(getDepartmentAllID());
            // The first query collects this post's roles in any filtered department. The second
            // adds the all-posts roles for the same departments, so both results share one list
            // with no deduplication.
            List result = FSConfig.getProviderInstance().getControl().getCompanyRoleDAO().findByPostAndDepartment(new Long(postId), filterDepartmentIds);
            if (result != null) {
                arrRole.addAll(result);
            }

            result = FSConfig.getProviderInstance().getControl().getCompanyRoleDAO().findByPostAndDepartment(new Long(getPostAllID()), filterDepartmentIds);
            if (result != null) {
                arrRole.addAll(result);
            }

            return arrRole;
        } else if (postId == getInstance().getPostAllID() || departmentId == getInstance().getDepartmentAllID()) {
            Long[] filterDepartmentIds = {departmentId};
            return FSConfig.getProviderInstance().getControl().getCompanyRoleDAO().findByPostAndDepartment(postId, filterDepartmentIds);
        } else {
            // Negative IDs that are not sentinels give null, not an empty list, so callers that
            // iterate the result must handle null.
            return null;
        }
    }


    /**
     * 获得roleId对应的JRole的信息,没有则返回null
     *
     * @param roleId roleId
     * @return role
     * @throws Exception 系统异常
     */
    public CompanyRole getJRole(long roleId) throws Exception {
        // A negative ID returns null without a database call.
        if (roleId < 0) {
            return null;
        }
        return FSConfig.getProviderInstance().getControl().getCompanyRoleDAO().findByID(roleId);
    }



    /**
     * 添加新的公司角色，并按 plateName 更新其权限
     *
     * @param role           公司角色
     * @param kingdomsIdList 权限id集合
     * @param plateName      领域名称
     * @return roleID
     */
    public long addCompanyRole4WithPlateName(CompanyRole role, Set kingdomsIdList, String plateName)
            throws Exception {
        // A role with a positive ID is treated as already saved and is not inserted. ID 0 or a
        // negative ID goes through addCompanyRole, which resets the ID and saves the role.
        if (role.getId() > 0 || addCompanyRole(role)) {
            if (kingdomsIdList != null) {
                // toArray into Long[] needs every element to be a Long, otherwise an
                // ArrayStoreException is thrown.
                List entryType = Arrays.asList(kingdomsIdList.toArray(new Long[kingdomsIdList.size()]));
                // The plate privileges are only added: the delete list is null.
                FSConfig.getProviderInstance().getControl().getCompanyRoleDAO().updatePlatePrivileges(role
                        .getId(), entryType, null, plateName);
                try {
                    // The cache is refreshed from a fresh DAO read for this role and plate. If
                    // that fails, the whole role cache is rebuilt and the role ID is still
                    // returned.
                    CompanyRoleCacheImpl.getInstance().refreshPrivilegesWithPlateName(role.getId(),
                            FSConfig.getProviderInstance().getControl().getCompanyRoleDAO().getPrivilegesWithPlateName(role.getId(), plateName), plateName);
                } catch (Exception e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                    CompanyRoleCacheImpl.getInstance().reInitCache();
                }
            }
            return role.getId();
        }
        // -1 signals that the insert did not produce an ID.
        return -1L;
    }

    /**
     * 添加公司角色
     *
     * @param role        公司角色
     * @param modulePrivs 模块权限 RoleModulePrivilege
     * @param entryType   EntryTypeAndID
     * @param depAndCRole 部门和公司角色权限描述
     * @return roleID
     */
    public long addCompanyRole(
            CompanyRole role,
            Set<RoleModulePrivilege> modulePrivs,
            Set<EntryTypeAndID> entryType,
            Set<String> depAndCRole) throws Exception {
        // Forces an insert even if the caller supplied an ID. addCompanyRole resets the ID again
        // before saving.
        role.setId(-1L);
        if (addCompanyRole(role)) {
            //增加模块权限
            if (modulePrivs != null) {
                // Each non-null set is written as add-only, with a null delete list. After each
                // DAO write, that privilege kind is re-read for the cache. Null sets are skipped.
                List privilege = Arrays.asList(modulePrivs.toArray(new RoleModulePrivilege[modulePrivs.size()]));
                FSConfig.getProviderInstance().getControl().getCompanyRoleDAO().updateModulePrivileges(role.getId(), privilege, null);
                try {
                    CompanyRoleCacheImpl.getInstance().refreshModulePrivileges(role.getId(),
                            FSConfig.getProviderInstance().getControl().getCompanyRoleDAO().getModulePrivileges(role.getId()));
                } catch (Exception e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                    // A cache refresh failure does not undo the database write. It only triggers a
                    // full cache rebuild.
                    CompanyRoleCacheImpl.getInstance().reInitCache();
                }
            }

            //增加实体权限
            if (entryType != null) {
                // Elements must be EntryTypeAndID instances for toArray into this typed array.
                List entryTypeL = Arrays.asList(entryType.toArray(new EntryTypeAndID[entryType.size()]));
                FSConfig.getProviderInstance().getControl().getCompanyRoleDAO().updateEntryPrivileges(role.getId(), entryTypeL, null);
                try {
                    CompanyRoleCacheImpl.getInstance().refreshEntryPrivileges(role.getId(),
                            FSConfig.getProviderInstance().getControl().getCompanyRoleDAO().getEntryPrivileges(role.getId()));
                } catch (Exception e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                    CompanyRoleCacheImpl.getInstance().reInitCache();
                }
            }

            if (depAndCRole != null) {
                // Department and company-role privileges are plain description strings here,
                // passed to the DAO as a list.
                List depAndCRoleL = Arrays.asList(depAndCRole.toArray(new String[depAndCRole.size()]));
                FSConfig.getProviderInstance().getControl().getCompanyRoleDAO().updateDepAndCrolePrivilege(role.getId(), depAndCRoleL, null);
                try {
                    CompanyRoleCacheImpl.getInstance().refreshDepAndCrolePrivileges(role.getId(),
                            FSConfig.getProviderInstance().getControl().getCompanyRoleDAO().getDepAndCrolePrivileges(role.getId()));
                } catch (Exception e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                    CompanyRoleCacheImpl.getInstance().reInitCache();
                }
            }
            // The new ID is returned even if some cache refreshes failed. DAO failures propagate
            // as exceptions, which leaves the role saved with only part of its privileges.
            return role.getId();
        }
        return -1L;
    }

    /**
     * 添加公司角色
     *
     * @param role 公司角色
     * @return 是否添加成功
     * @throws Exception 系统异常
     */
    public boolean addCompanyRole(CompanyRole role) throws Exception {
        // A null role returns false without any database call.
        if (role == null) {
            return false;
        }
        // Resetting to -1 lets the check below tell whether save assigned an ID: -1 means the role
        // counts as not added.
        role.setId(-1L);

        FSConfig.getProviderInstance().getControl().getCompanyRoleDAO().save(role);
        if(role.getId() >= 0L) {
            try {
                // cacheNew failures fall back to a full cache rebuild, but the method still
                // reports success because the row was saved.
                CompanyRoleCacheImpl.getInstance().cacheNew(role);
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
                CompanyRoleCacheImpl.getInstance().reInitCache();
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * 删除公司角色
     *
     * @param roleId roleId
     * @return 是否成功
     * @throws Exception 系统异常
     */
    public boolean deleteCompanyRole(long roleId) throws Exception {
        // Negative IDs are rejected before any lock is taken.
        if (roleId < 0) {
            return false;
        }
        // 得到role所对应的锁，操作资源需要先得到该role的锁
        Object roleDaoIDLock = jroleDaoIDLockCreator.getIDLock(roleId);

        // 删除role所拥有的权限
        List entryTypeAndIDList = getInstance().getAllEntryPrivileges(roleId);
        // Before the row is deleted, every privilege the cache holds for the role is passed as a
        // delete set. Each update call takes and releases the role lock itself, so these steps run
        // outside the synchronized block below.
        List roleModulePrivileges = getInstance().getAllModulePrivileges(roleId);
        List roleDepAndCRolePrivileges = CompanyRoleCacheImpl.getInstance().getAllDepAndCRolePrivilegeDescriptions(roleId);
        getInstance().updateEntryPrivileges(roleId, null, new HashSet(entryTypeAndIDList));
        getInstance().updateModulePrivileges(roleId, null, new HashSet(roleModulePrivileges));
        getInstance().updateDepAndCRolePrivileges(roleId, null, new HashSet(roleDepAndCRolePrivileges));

        boolean result;

        try {
            synchronized (roleDaoIDLock) {
                // Only the row deletion itself runs under the role lock.
                result = FSConfig.getProviderInstance().getControl().getCompanyRoleDAO().deleteByID(roleId);
            }
        } finally {
            jroleDaoIDLockCreator.releaseIDLock();
        }

        if(result) {
            //刷新使用者缓存
            try {
                // Caches change only when the DAO reports success. The role leaves the role cache
                // first, then user caches are updated. If either step fails, all user caches are
                // dropped.
                CompanyRoleCacheImpl.getInstance().removeCache(roleId);
                UserCacheImpl.getInstance().refreshAfterDeleteCompanyRole(roleId);
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
                UserCacheImpl.getInstance().removeAllCache();
            }
        }
        return result;
    }

    /**
     * 更新公司角色的部门和职务id
     *
     * @param roleId         roleId
     * @param newDepartmentId 部门id
     * @param newPostId      职务id
     * @return 更新是否成功
     * @throws Exception 系统异常
     */
    public boolean updateDepartmentAndPost(long roleId, long newDepartmentId, long newPostId) throws Exception {
        // Negative IDs return false without touching the database.
        if (roleId < 0) {
            return false;
        }
        Object roleDaoIDLock = jroleDaoIDLockCreator.getIDLock(roleId);

        boolean result;
        CompanyRole controlledCompanyRole = null;
        try {
            synchronized (roleDaoIDLock) {
                // The new IDs are wrapped in bare Department and Post objects for the DAO update.
                result = FSConfig.getProviderInstance().getControl().getCompanyRoleDAO().update(roleId, new Department(newDepartmentId), new Post(newPostId));

                if (result) {
                    // Re-read under the same lock so that the user cache refresh sees the stored
                    // row as it was right after this update.
                    controlledCompanyRole = FSConfig.getProviderInstance().getControl().getCompanyRoleDAO().findByID((roleId));
                }
            }
        } finally {

            jroleDaoIDLockCreator.releaseIDLock();
        }

        if(result) {
            //刷新使用者缓存
            try {
                // Only the user cache is refreshed here. On failure, all user caches are cleared.
                UserCacheImpl.getInstance().refreshAfterUpdateJRole(controlledCompanyRole);
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
                UserCacheImpl.getInstance().removeAllCache();
            }
        }
        return result;
    }

    /**
     * 获得所有的实体权限
     *
     * @param roleId roleId
     * @return 实体权限
     */
    public List<EntryTypeAndID> getAllEntryPrivileges(long roleId) {
        // Served from CompanyRoleCacheImpl only. Changes made directly in the database show up
        // only after a refresh or a cache rebuild.
        return CompanyRoleCacheImpl.getInstance().getAllEntryPrivileges(roleId);
    }

        /**
     * 获得所有的实体权限，列表的每个值都是从EntryTypeAndID的
     * toJSONObject()方法获得.
     *
     * @param roleId roleId
     * @return 实体权限
     */
    public List<JSONObject> getAllEntryPrivilegesJO(long roleId) {
        List<JSONObject> jos = new ArrayList<JSONObject>();
        // An entry whose JSON conversion throws is logged and dropped, so the list can be shorter
        // than the privilege list.
        for(EntryTypeAndID eti : getAllEntryPrivileges(roleId)) {
            try {
                jos.add(eti.toJSONObject());
            } catch (JSONException e) {
                FRLogger.getLogger().error(e.getMessage());
            }
        }
        return jos;
    }

    /**
     * 获得所有的通用权限
     *
     * @param roleId roleId
     * @return 通用权限
     */
    public List<String> getAllESPrivileges(long roleId) {
        // Cached description strings, as kept by refreshESPrivileges in updateESPrivileges.
        return CompanyRoleCacheImpl.getInstance().getAllESPrivilegeDescriptions(roleId);
    }


    /**
     * 获得所有的模块权限
     * 列表的每个值都是RoleModulePrivilege的toJSONObject
     *
     * @param roleId roleId
     * @return 模块权限
     */
    public List<JSONObject> getAllModulePrivilegesJO(long roleId) {
        List<JSONObject> jos = new ArrayList<JSONObject>();
        for(RoleModulePrivilege rmp : getAllModulePrivileges(roleId)) {
            // No per-entry error handling here: a failing conversion ends the whole call.
            jos.add(rmp.toJSONObject());
        }
        return jos;
    }

    /**
     * 获得所有的模块权限
     *
     * @param roleId roleId
     * @return 模块权限
     */
    public List<RoleModulePrivilege> getAllModulePrivileges(long roleId) {
        return CompanyRoleCacheImpl.getInstance().getAllModulePrivileges(roleId);
    }

    /**
     * 获得所有的首页权限
     *
     * @param roleId roleId
     * @return 首页权限
     */
    public List<RoleHomePagePrivilege> getAllHomePagePrivileges(long roleId) {
        return CompanyRoleCacheImpl.getInstance().getAllHomePagePrivileges(roleId);
    }

    /**
     * 获得所有的部门和公司角色权限
     *
     * @param roleId roleId
     * @return 部门和公司角色权限
     */
    public List<String> getAllDepAndCRolePrivileges(long roleId) {
        // Returns the description strings. getAllDepAndCRoleInfo uses the typed privilege objects
        // from the same cache instead.
        return CompanyRoleCacheImpl.getInstance().getAllDepAndCRolePrivilegeDescriptions(roleId);
    }

    /**
     * 获得所有模板权限
     *
     * @param roleId roleID
     * @return 模板权限
     */
    public List<RoleTemplatePrivilege> getAllTemplatePrivileges(long roleId) {
        return CompanyRoleCacheImpl.getInstance().getAllTemplatePrivileges(roleId);
    }

    /**
     * 获得所有数据连接权限
     *
     * @param roleId roleID
     * @return 数据连接权限
     */
    public Set<RoleDataConnectionPrivilege> getAllDataConnectionPrivileges(long roleId) {
        return CompanyRoleCacheImpl.getInstance().getAllDataConnectionPrivileges(roleId);
    }

    /**
     * 获得角色相关联的所有部门和职位信息
     *
     * @param roleId roleId
     * @return 部门和职位信息
     */
    public JSONArray getAllDepAndCRoleInfo(long roleId) throws Exception {
            JSONArray ja = new JSONArray();

            // Each privilege's type selects the expansion: 1 is a single company role, 2 is a
            // single custom role, -1 is every non-sentinel company role, and -2 is every custom
            // role. Any other type adds nothing. Results are appended without deduplication.
            for(RoleDepAndCRolePrivilege r : CompanyRoleCacheImpl.getInstance().getAllDepAndCRolePrivileges(roleId)) {
                if(r.getType() == 1) {
                    //普通角色 需要分 部门 职位
                    CompanyRole role = CompanyRoleControl.getInstance().getJRole(r.getDeporcroleid());
                    JSONObject jsonObject = role.createJSONConfig();
                    String dName = DepartmentControl.getInstance().getDepartmentShowName(role.getDepartmentId(), ",");
                    String pName = PostControl.getInstance().getPostName(role.getPostId());
                    // As in the listing methods, a role whose department or post name is null is
                    // not added.
                    if(dName != null && pName != null) {
                        jsonObject.put("departmentname", dName);
                        jsonObject.put("postname", pName);
                        ja.put(jsonObject);
                    }
                } else if (r.getType() == 2) {
                    //自定义角色 需要显示名称即可
                    CustomRole customRole = CustomRoleControl.getInstance().getCustomRole(r.getDeporcroleid());
                    ja.put(customRole.createJSONConfig());
                } else if (r.getType() == -1) {
                    //角色全部 的情况
                    JSONArray allInfo = CompanyRoleControl.getInstance().getAllCompanyRoleInfo();
                    int length = allInfo.length();
                    for(int i = 0; i < length; i++) {
                        ja.put(allInfo.get(i));
                    }
                } else if (r.getType() == -2) {
                    //自定义角色全部的情况
                    JSONArray allCInfo = CustomRoleControl.getInstance().getAllCustomRoleInfo();
                    int length = allCInfo.length();
                    for(int i = 0; i < length; i++) {
                        ja.put(allCInfo.get(i));
                    }
                }
            }
        return ja;
    }

    /**
     * 更新模块权限
     *
     * @param roleId           roleId
     * @param addPrivileges    需要添加的模块权限
     * @param deletePrivileges 需要删除的模块权限
     * @throws Exception 插入失败
     */
    public void updateModulePrivileges(long roleId, Set<RoleModulePrivilege> addPrivileges, Set<RoleModulePrivilege> deletePrivileges) throws Exception {
        // A negative ID returns silently with no database or cache change.
        if (roleId < 0) {
            return;
        }

        // 同一roleId的操作需要在同步的情况下进行
        Object roleDaoIDLock = jroleDaoIDLockCreator.getIDLock(roleId);
        try {
            synchronized (roleDaoIDLock) {
                // Null sets become empty lists, so the DAO always receives non-null add and delete
                // lists.
                List addPriv = new ArrayList();
                if (addPrivileges != null) {
                    addPriv.addAll(addPrivileges);
                }
                List delPriv = new ArrayList();
                if (deletePrivileges != null) {
                    delPriv.addAll(deletePrivileges);
                }
                // A DAO exception propagates to the caller after the lock is released, and the
                // cache refresh below is then skipped.
                FSConfig.getProviderInstance().getControl().getCompanyRoleDAO().updateModulePrivileges(roleId, addPriv, delPriv);
            }
        } finally {
            jroleDaoIDLockCreator.releaseIDLock();
        }

        try {
            // The refresh runs after the lock is released and reads the full module privilege set
            // back from the DAO, not the delta passed in.
            CompanyRoleCacheImpl.getInstance().refreshModulePrivileges(roleId,
                    FSConfig.getProviderInstance().getControl().getCompanyRoleDAO().getModulePrivileges(roleId));
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            CompanyRoleCacheImpl.getInstance().reInitCache();
        }
    }

    /**
     * 更新首页权限
     *
     * @param roleId           roleId
     * @param addPrivileges    需要添加的首页权限
     * @param deletePrivileges 需要删除的首页权限
     * @throws Exception 插入失败
     */
    public void updateHomePagePrivileges(long roleId,
                                         Set<RoleHomePagePrivilege> addPrivileges,
                                         Set<RoleHomePagePrivilege> deletePrivileges) throws Exception {
        // Same guard, lock and refresh sequence as updateModulePrivileges, applied to home page
        // privileges.
        if (roleId < 0) {
            return;
        }

        // 同一roleId的操作需要在同步的情况下进行
        Object roleDaoIDLock = jroleDaoIDLockCreator.getIDLock(roleId);
        try {
            synchronized (roleDaoIDLock) {
                List addPriv = new ArrayList();
                if (addPrivileges != null) {
                    addPriv.addAll(addPrivileges);
                }
                List delPriv = new ArrayList();
                if (deletePrivileges != null) {
                    delPriv.addAll(deletePrivileges);
                }
                // Add and delete lists are applied in one DAO call while the role lock is held.
                FSConfig.getProviderInstance().getControl().getCompanyRoleDAO().updateHomePagePrivileges(roleId, addPriv, delPriv);
            }
        } finally {
            jroleDaoIDLockCreator.releaseIDLock();
        }

        try {
            CompanyRoleCacheImpl.getInstance().refreshHomePagePrivileges(roleId,
                    FSConfig.getProviderInstance().getControl().getCompanyRoleDAO().getHomePagePrivileges(roleId));
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            CompanyRoleCacheImpl.getInstance().reInitCache();
        }
    }

    /**
     * 更新模板权限
     *
     * @param roleId           roleId
     * @param addPrivileges    需要添加的模板权限
     * @param deletePrivileges 需要删除的模板权限
     * @throws Exception 异常
     */
    public void updateTemplatePrivileges(long roleId, Set<RoleTemplatePrivilege> addPrivileges, Set<RoleTemplatePrivilege> deletePrivileges) throws Exception {
        // Negative role IDs are ignored, as in the other privilege updates.
        if (roleId < 0) {
            return;
        }

        // 同一roleId的操作需要在同步的情况下进行
        Object roleDaoIDLock = jroleDaoIDLockCreator.getIDLock(roleId);
        try {
            synchronized (roleDaoIDLock) {
                List addPriv = new ArrayList();
                if (addPrivileges != null) {
                    addPriv.addAll(addPrivileges);
                }
                List delPriv = new ArrayList();
                if (deletePrivileges != null) {
                    delPriv.addAll(deletePrivileges);
                }
                FSConfig.getProviderInstance().getControl().getCompanyRoleDAO().updateTemplatePrivileges(roleId, addPriv, delPriv);
            }
        } finally {
            jroleDaoIDLockCreator.releaseIDLock();
        }

        try {
            // On a failed refresh, the whole role cache is rebuilt after logging.
            CompanyRoleCacheImpl.getInstance().refreshTemplatePrivileges(roleId,
                    FSConfig.getProviderInstance().getControl().getCompanyRoleDAO().getTemplatePrivileges(roleId));
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            CompanyRoleCacheImpl.getInstance().reInitCache();
        }
    }

    /**
     * 更新实体权限
     *
     * @param roleId           roleId
     * @param addPrivileges    需要添加的实体权限
     * @param deletePrivileges 需要删除的实体权限
     * @throws Exception 系统异常
     */
    public void updateEntryPrivileges(long roleId,
                                      Set<EntryTypeAndID> addPrivileges,
                                      Set<EntryTypeAndID> deletePrivileges) throws Exception {
        // Used by deleteCompanyRole with a null add set and the role's current entries as the
        // delete set.
        if (roleId < 0) {
            return;
        }

        // 同一roleId的操作需要在同步的情况下进行
        Object roleDaoIDLock = jroleDaoIDLockCreator.getIDLock(roleId);
        try {
            synchronized (roleDaoIDLock) {
                List addPriv = new ArrayList();
                if (addPrivileges != null) {
                    addPriv.addAll(addPrivileges);
                }
                List delPriv = new ArrayList();
                if (deletePrivileges != null) {
                    delPriv.addAll(deletePrivileges);
                }
                FSConfig.getProviderInstance().getControl().getCompanyRoleDAO().updateEntryPrivileges(roleId, addPriv, delPriv);
            }
        } finally {
            jroleDaoIDLockCreator.releaseIDLock();
        }

        try {
            CompanyRoleCacheImpl.getInstance().refreshEntryPrivileges(roleId,
                    FSConfig.getProviderInstance().getControl().getCompanyRoleDAO().getEntryPrivileges(roleId));
        } catch (Exception e) {
            // Unlike the module, home page and template updates, this fallback rebuilds the cache
            // without logging the exception.
            CompanyRoleCacheImpl.getInstance().reInitCache();
        }
    }

    /**
     * 更新部门和公司角色权限
     *
     * @param roleId           roleId
     * @param addPrivileges    需要添加的部门和公司角色权限
     * @param deletePrivileges 需要删除的部门和公司角色权限
     * @throws Exception 系统异常
     */
    public void updateDepAndCRolePrivileges(long roleId,
                                      Set<String> addPrivileges,
                                      Set<String> deletePrivileges) throws Exception{
        // Used by deleteCompanyRole to clear every description the cache holds for the role.
        if(roleId < 0) {
            return;
        }

        // 同一roleId的操作需要在同步的情况下进行
        Object roleDaoIDLock = jroleDaoIDLockCreator.getIDLock(roleId);
        try {
            synchronized (roleDaoIDLock) {
                List addPriv = new ArrayList();
                if (addPrivileges != null) {
                    addPriv.addAll(addPrivileges);
                }
                List delPriv = new ArrayList();
                if (deletePrivileges != null) {
                    delPriv.addAll(deletePrivileges);
                }
                FSConfig.getProviderInstance().getControl().getCompanyRoleDAO().updateDepAndCrolePrivilege(roleId, addPriv, delPriv);
            }
        } finally {
            jroleDaoIDLockCreator.releaseIDLock();
        }

        try {
            CompanyRoleCacheImpl.getInstance().refreshDepAndCrolePrivileges(roleId,
                    FSConfig.getProviderInstance().getControl().getCompanyRoleDAO().getDepAndCrolePrivileges(roleId));
        } catch (Exception e) {
            // A failed refresh triggers a silent full cache rebuild, with no log entry.
            CompanyRoleCacheImpl.getInstance().reInitCache();
        }
    }

    /**
     * 更新数据连接的权限
     *
     * @param roleId           roleId
     * @param addPrivileges    需要添加的数据连接权限
     * @param deletePrivileges 需要删除的数据连接权限
     * @throws Exception 系统异常
     */
    public void updateDataConnectionPrivileges(long roleId,
                                            Set<String> addPrivileges,
                                            Set<String> deletePrivileges) throws Exception{

        // The add and delete sets hold strings here, while getAllDataConnectionPrivileges returns
        // RoleDataConnectionPrivilege objects read back from the cache.
        if(roleId < 0) {
            return;
        }
        // 同一roleId的操作需要在同步的情况下进行
        Object roleDaoIDLock = jroleDaoIDLockCreator.getIDLock(roleId);
        try {
            synchronized (roleDaoIDLock) {
                List addPriv = new ArrayList();
                if (addPrivileges != null) {
                    addPriv.addAll(addPrivileges);
                }
                List delPriv = new ArrayList();
                if (deletePrivileges != null) {
                    delPriv.addAll(deletePrivileges);
                }
                FSConfig.getProviderInstance().getControl().getCompanyRoleDAO().updateDataConnectionPrivileges(roleId, addPriv, delPriv);
            }
        } finally {
            jroleDaoIDLockCreator.releaseIDLock();
        }

        try {
            CompanyRoleCacheImpl.getInstance().refreshDataConnectionPrivileges(roleId,
                    FSConfig.getProviderInstance().getControl().getCompanyRoleDAO().getDataConnectionPrivileges(roleId));
        } catch (Exception e) {
            // A failed refresh is not logged; the cache is simply rebuilt.
            CompanyRoleCacheImpl.getInstance().reInitCache();
        }
    }

    /**
     * 更新通用权限
     *
     * @param roleId           roleId
     * @param addPrivileges    需要添加的通用权限
     * @param deletePrivileges 需要删除的通用权限
     * @throws Exception 数据库异常
     */
    public void updateESPrivileges(long roleId,
                                   Set<EntryTypeAndID> addPrivileges,
                                   Set<EntryTypeAndID> deletePrivileges) throws Exception {
        // 同一roleId的操作需要在同步的情况下进行
        Object roleDaoIDLock = jroleDaoIDLockCreator.getIDLock(roleId);
        // There is no negative-ID check in this method, so any role ID is locked and passed to the
        // DAO.
        try {
            synchronized (roleDaoIDLock) {
                List addPrivList = new ArrayList();
                if (addPrivileges != null) {
                    addPrivList.addAll(addPrivileges);
                }
                List deletePrivList = new ArrayList();
                if (deletePrivileges != null) {
                    deletePrivList.addAll(deletePrivileges);
                }
                FSConfig.getProviderInstance().getControl().getCompanyRoleDAO().updateESPrivileges(roleId, addPrivList, deletePrivList);
            }
        } finally {
            jroleDaoIDLockCreator.releaseIDLock();
        }

        try {
            CompanyRoleCacheImpl.getInstance().refreshESPrivileges(roleId,
                    FSConfig.getProviderInstance().getControl().getCompanyRoleDAO().getESPrivileges(roleId));
        } catch (Exception e) {
            // Rebuilds the whole cache when the re-read or the refresh fails.
            CompanyRoleCacheImpl.getInstance().reInitCache();
        }
    }

    /**
     * 返回JRoleID对应的userId的集合，角色不存在则返回null
     *
     * @param roleId roleId
     * @return userId的集合
     */
    public Set getUsersID(long roleId) throws Exception {
        // Null when the ID is negative or no role exists. Otherwise the users are those matching
        // the role's department and post through UserControl.
        CompanyRole jRole = getJRole(roleId);
        if (jRole == null) {
            return null;
        }
        return UserControl.getInstance().getDepartPostUsers(jRole.getDepartmentId(), jRole.getPostId());
    }

    /**
     * 得到该用户的公司角色列表
     *
     * @param userID 使用者ID
     * @return 公司角色列表
     * @throws Exception 异常
     */
    public Set<CompanyRole> getCompanyRoleSet(long userID) throws Exception {
        // Scans every company role and runs one role lookup plus one user query per role, so the
        // cost grows with the total number of roles.
        Set userCompanyRole = new HashSet();
        List allCompany = getAllCompanyRole();
        int len = allCompany.size();
        for (int i = 0; i < len; i++) {
            CompanyRole role = (CompanyRole) allCompany.get(i);
            // The user ID is boxed as a Long, so the matching depends on the sets from getUsersID
            // holding Long values.
            if (this.getUsersID(role.getId()).contains(new Long(userID))) {
                userCompanyRole.add(role);
            }
        }
        return userCompanyRole;
    }

    public void reset() {
        // The next getInstance call builds a fresh instance, with its own lock creator and
        // sentinel IDs that are not yet resolved.
        jc = null;
    }
}
