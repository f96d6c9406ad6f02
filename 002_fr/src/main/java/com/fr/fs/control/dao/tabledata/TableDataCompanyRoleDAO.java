/*
 * Serves company roles and their privileges from the table-data store. Every read passes its
 * arguments straight to the TableDataSyncDB singleton. Every write calls the store first and then
 * persists the FS provider configuration through the current environment's writeResource. The
 * privilege update methods persist only when the store returns true, while save persists after
 * every store call that completes. Deletion, department and post updates, and sorting never reach
 * the store here, so callers see success while nothing changes.
 */
package com.fr.fs.control.dao.tabledata;

import com.fr.base.FRContext;
import com.fr.data.dao.DataAccessObjectSession;
import com.fr.data.dao.RelationObject;
import com.fr.fs.FSConfig;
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
import com.fr.fs.cache.tabledata.TableDataSyncDB;
import com.fr.fs.control.dao.CompanyRoleDAO;

import java.util.List;
import java.util.Set;

public class TableDataCompanyRoleDAO implements CompanyRoleDAO {

    /**
     * Shared instance, null until the first getInstance call.
     */
    private static TableDataCompanyRoleDAO instance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static TableDataCompanyRoleDAO getInstance() {
        if (instance == null) {
            instance = new TableDataCompanyRoleDAO();
        }
        return instance;
    }

    /**
     * @param cRole
     * @description 用于处理Role的独立的新增
     */
    public void save(CompanyRole cRole) throws Exception {
        // The store call comes first, so if saveJRole throws, the configuration is not written.
        // The write then runs whatever the store did, with no change check.
        TableDataSyncDB.getInstance().saveJRole(cRole);
        FRContext.getCurrentEnv().writeResource(FSConfig.getProviderInstance());
    }

    /**
     * @param cRole
     * 删除Role，交给deleteByID处理；Role为null时返回false
     * 
     */
    public boolean delete(CompanyRole cRole) throws Exception {
        // A null role returns false with no store access. Any other role is reduced to its id, and
        // deleteByID then answers true without removing anything.
        if (cRole == null) {
            return false;
        }
        return deleteByID(cRole.getId());
    }

    /**
     * @param id
     * @return 表数据模式下不执行删除，始终返回true
     * @throws Exception
     */
    public boolean deleteByID(long id) throws Exception {
        // The id is never read and no configuration is written, so the store keeps the role.
        return true;
    }

    /**
     * @param cRoleID
     * @description 表数据模式下不更新岗位和部门，始终返回true
     */
    public boolean update(long cRoleID, Department dep, Post post) throws Exception {
        // cRoleID, dep and post are all ignored, and no configuration write happens.
        return true;
    }

    /**
     * @param cRoleID
     * @return 用于通过ID索引返回一个Role
     * @throws Exception
     */
    public CompanyRole findByID(long cRoleID) throws Exception {
        // Returns whatever the store maps to this id; what an unknown id yields is decided by
        // findJRoleByCompanyRoleID.
        return TableDataSyncDB.getInstance().findJRoleByCompanyRoleID(cRoleID);
    }

    /**
     * @return 获取所有的Role
     * @throws Exception
     */
    public List<CompanyRole> findAll() throws Exception {
        // Returns the store's list of every company role as the store gives it.
        return TableDataSyncDB.getInstance().findAllJRole();
    }

    /**
     * @param post
     * @description 获取Post下的所有的j_role
     */
    public List<CompanyRole> findByPost(Post post) throws Exception {
        // The Post object is forwarded as given; matching a role to the post is done by
        // findJRoleByPost.
        return TableDataSyncDB.getInstance().findJRoleByPost(post);
    }

    /**
     * @param departmentId
     * @description 获取部门下的所有的j_role
     */
    public List<CompanyRole> findByDepartment(Long departmentId) throws Exception {
        // The boxed departmentId is forwarded without a null check, so a null id reaches the
        // store.
        return TableDataSyncDB.getInstance().findJRoleByDepartment(departmentId);
    }

    /**
     * 
     * @param postId
     * @param departIds
     * @return
     * @throws Exception
     * @description 按岗位和部门获取j_role，参数为空时返回null
     */
    public List<CompanyRole> findByPostAndDepartment(Long postId, Long[] departIds) throws Exception {
        // 参数检查
        if (postId == null || departIds == null) {
            // A null post id or a null department array returns null rather than an empty list, so
            // callers must check before iterating. An empty departIds array is not caught here and
            // goes on to the store.
            return null;
        }
        return TableDataSyncDB.getInstance().findJRoleByPostAndDepartment(postId, departIds);
    }

    /**
     * @param cRoleID
     *            指定一个JRole的ID返回一个JRole的权限集合，集合中元素为RoleEntryPrivilege类型。
     * @return java.util.Set 返回一个角色的权限集合
     */
    public Set<RoleEntryPrivilege> getEntryPrivileges(long cRoleID) throws Exception {
        // Id-keyed read; the set comes straight from the store.
        return TableDataSyncDB.getInstance().findEntryPrivilegesByJRoleId(cRoleID);
    }

    public Set<RoleESPrivilege> getESPrivileges(long cRoleID) throws Exception {
        // ES privileges for the role, read straight from the store like the other getters.
        return TableDataSyncDB.getInstance().findESPrivilegesByJRoleId(cRoleID);
    }

    /**
     * @param cRoleID
     *            指定一个JRole的ID返回一个JRole的模块权限集合，
     *            集合中元素为RoleModulePrivilege类型。
     * @return Set 返回一个角色的权限集合
     */
    public Set<RoleModulePrivilege> getModulePrivileges(long cRoleID) throws Exception {
        return TableDataSyncDB.getInstance().findModulePrivilegesByJRoleId(cRoleID);
    }

    /**
     * @param cRoleID
     *            指定一个JRole的ID返回一个JRole的首页权限集合，
     *            集合中元素为RoleHomePagePrivilege类型。
     * @return Set 返回一个角色的权限集合
     */
    public Set<RoleHomePagePrivilege> getHomePagePrivileges(long cRoleID) throws Exception {
        return TableDataSyncDB.getInstance().findHomePagePrivilegesByJRoleId(cRoleID);
    }

    /**
     * @param cRoleID
     * @param plateName
     * @return 用于根据版块Name返回指定JRole的相关联的权限集合
     * @throws Exception
     */
    public Set<RelationObject> getPrivilegesWithPlateName(long cRoleID, String plateName) throws Exception {
        // Both the role id and the plate name go to the store, which selects the related privilege
        // objects.
        return TableDataSyncDB.getInstance().findPrivilegesByCompanyRoleIDWithPlateName(cRoleID, plateName);
    }

    /**
     * @param cRoleID
     * @param addPrivileges
     * @param removePrivileges
     * @description 更新权限，有变化时写回资源
     */
    public void updateEntryPrivileges(long cRoleID, List<EntryTypeAndID> addPrivileges,
                                      List<EntryTypeAndID> removePrivileges) throws Exception {
        // The store reports whether the grants changed, and only a true result triggers the
        // configuration write. When it returns false, nothing is written.
        if (TableDataSyncDB.getInstance().updateJRoleEntryPrivileges(cRoleID, addPrivileges, removePrivileges)) {
            FRContext.getCurrentEnv().writeResource(FSConfig.getProviderInstance());
        }
    }

    public void updateESPrivileges(long cRoleID, List<EntryTypeAndID> addPrivileges, List<EntryTypeAndID> removePrivileges)
            throws Exception {
        // Same change-gated persistence as entry privileges, applied to ES privileges.
        if (TableDataSyncDB.getInstance().updateJRoleESPrivileges(cRoleID, addPrivileges, removePrivileges)) {
            FRContext.getCurrentEnv().writeResource(FSConfig.getProviderInstance());
        }
    }

    /**
     * @param cRoleID
     * @param addPrivileges
     * @param removePrivileges
     * @description 更新模块权限
     */
    public void updateModulePrivileges(long cRoleID, List<RoleModulePrivilege> addPrivileges,
                                       List<RoleModulePrivilege> removePrivileges) throws Exception {
        // Module privilege lists hold typed entities rather than EntryTypeAndID pairs. Persistence
        // again waits on a true result.
        if (TableDataSyncDB.getInstance().updateJRoleModulePrivileges(cRoleID, addPrivileges, removePrivileges)) {
            FRContext.getCurrentEnv().writeResource(FSConfig.getProviderInstance());
        }
    }

    /**
     * @param cRoleID
     * @param addPrivileges
     * @param removePrivileges
     * @description 更新首页权限
     */
    public void updateHomePagePrivileges(long cRoleID, List<RoleHomePagePrivilege> addPrivileges,
                                         List<RoleHomePagePrivilege> removePrivileges) throws Exception {
        // Home page privileges follow the same order: the store update first, then a write only on
        // true.
        if (TableDataSyncDB.getInstance().updateJRoleHomePagePrivileges(cRoleID, addPrivileges, removePrivileges)) {
            FRContext.getCurrentEnv().writeResource(FSConfig.getProviderInstance());
        }
    }

    /**
     * @param cRoleID
     * @param addPrivileges
     * @param removePrivileges
     * @description 更新报表权限
     */
    public void updateTemplatePrivileges(long cRoleID, List<RoleTemplatePrivilege> addPrivileges,
                                         List <RoleTemplatePrivilege> removePrivileges) throws Exception {
        // Template privileges: the write happens only after the store confirms a change.
        if (TableDataSyncDB.getInstance().updateJRoleTemplatePrivileges(cRoleID, addPrivileges, removePrivileges)) {
            FRContext.getCurrentEnv().writeResource(FSConfig.getProviderInstance());
        }
    }

    /**
     * @param cRoleID
     * @param name
     * @param name2
     * @description 更新数据连接权限
     */
    public void updateDataConnectionPrivileges(long cRoleID, List<String> name, List<String> name2) throws Exception {
        // name and name2 are forwarded in that order to updateJRoleDataConnectionPrivileges, which
        // decides how each is applied. A true result triggers the write.
        if (TableDataSyncDB.getInstance().updateJRoleDataConnectionPrivileges(cRoleID, name, name2)) {
            FRContext.getCurrentEnv().writeResource(FSConfig.getProviderInstance());
        }
    }

    /**
     * @param cRoleID
     * @param addPrivileges
     * @param removePrivileges
     * @param pluginName
     * @description 更新关于Plate的权限
     */
    public void updatePlatePrivileges(long cRoleID, List<RoleEntryPrivilege> addPrivileges,
                                      List<RoleEntryPrivilege> removePrivileges, String pluginName) throws Exception {
        // pluginName is forwarded unchanged as the last store argument. Unlike the other updates,
        // this one calls a store method named for company roles rather than JRole.
        if (TableDataSyncDB.getInstance().updateCompanyRolePlatePrivileges(cRoleID, addPrivileges, removePrivileges, pluginName)) {
            FRContext.getCurrentEnv().writeResource(FSConfig.getProviderInstance());
        }
    }

    /**
     * @param itemType
     * @param itemIds
     * @param session
     * 表数据模式下不执行排序
     */
    public void sortByEntryID(int itemType, long[] itemIds, DataAccessObjectSession session) throws Exception {
    }

    /**
     * Department-and-role privileges for the role, read directly from the store.
     */
    public Set<RoleDepAndCRolePrivilege> getDepAndCrolePrivileges(long cRoleID) throws Exception {
        return TableDataSyncDB.getInstance().findDepAndCRolePrivilegeByCompanyRoleId(cRoleID);
    }

    /**
     * Template privileges keyed by company role id, read directly from the store.
     */
    public Set<RoleTemplatePrivilege> getTemplatePrivileges(long cRoleID) throws Exception {
        return TableDataSyncDB.getInstance().findTemplatePrivilegeByCompanyRoleId(cRoleID);
    }

    /**
     * Data connection privileges keyed by company role id, read directly from the store.
     */
    public Set<RoleDataConnectionPrivilege> getDataConnectionPrivileges(long cRoleID) throws Exception {
        return TableDataSyncDB.getInstance().findDataConnectionPrivilegesByCompanyRoleId(cRoleID);
    }

    public void updateDepAndCrolePrivilege(long cRoleID, List<String> name, List<String> name2) throws Exception {
        // Uses the same two-string-list form as the data connection update, and writes only when
        // the store returns true.
        if (TableDataSyncDB.getInstance().updateCompanyRoleDepAndCRolePrivileges(cRoleID, name, name2)) {
            FRContext.getCurrentEnv().writeResource(FSConfig.getProviderInstance());
        }
    }
}
