/*
 * Serves custom roles, their users and their privileges from the table-data store. Reads pass
 * straight to the TableDataSyncDB singleton, and writes call the store and then persist the FS
 * provider configuration through the current environment's writeResource. Deletion is real here:
 * deleteByID looks the role up with findByID and passes the result to delete, which removes it and
 * persists. Most privilege reads and updates come as pairs keyed either by role id or by role
 * name, each forwarding to the matching store method. Privilege and name updates persist only when
 * the store returns true, while save, delete, addUsers and removeUsers write after every store
 * call they reach.
 */
package com.fr.fs.control.dao.tabledata;

import com.fr.base.FRContext;
import com.fr.data.dao.RelationObject;
import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.RoleDataConnectionPrivilege;
import com.fr.fs.base.entity.RoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.RoleESPrivilege;
import com.fr.fs.base.entity.RoleEntryPrivilege;
import com.fr.fs.base.entity.RoleHomePagePrivilege;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.RoleTemplatePrivilege;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.tabledata.TableDataSyncDB;
import com.fr.fs.control.dao.CustomRoleDAO;

import java.util.List;
import java.util.Set;

/**
 * <p>SRole的数据访问对象
 */
public class TableDataCustomRoleDAO implements CustomRoleDAO {

    /**
     * Shared instance, null until the first getInstance call.
     */
    private static TableDataCustomRoleDAO instance;

    /**
     * Builds the instance on first use and returns that same object afterwards.
     */
    public static TableDataCustomRoleDAO getInstance() {
        if (instance == null) {
            instance = new TableDataCustomRoleDAO();
        }
        return instance;
    }

    /**
     * 保存SRole
     * @param sRole
     * @throws Exception
     */
    public void save(CustomRole sRole) throws Exception {
        // The write runs after every addSRole with no change check. If addSRole throws, nothing is
        // written.
        TableDataSyncDB.getInstance().addSRole(sRole);
        FRContext.getCurrentEnv().writeResource(FSConfig.getProviderInstance());
    }

    /**
     * 删除SRole
     * @param sRole
     * @throws Exception
     */
    public boolean delete(CustomRole sRole) throws Exception {
        // 如果SRole为null
        if (sRole == null) {
            // A null role ends here with false: no store call and no write. deleteByID reaches
            // this branch whenever findByID yields null.
            return false;
        }
        // Removal happens before the write, and true is returned whatever removeSRole did. True
        // therefore means the call completed, not that the store held the role.
        TableDataSyncDB.getInstance().removeSRole(sRole);
        FRContext.getCurrentEnv().writeResource(FSConfig.getProviderInstance());
        return true;
    }

    /**
     * 根据SRole的id来删除SRole对象
     * @param sRoleID
     * @throws Exception
     */
    public boolean deleteByID(long sRoleID) throws Exception {
        // Resolves the id first so that delete's null check applies. An id that findByID cannot
        // resolve gives false; a found role is removed and persisted.
        CustomRole sRole = findByID(sRoleID);
        return delete(sRole);
    }

    /**
     * 根据SRole的id来获得SRole对象
     * @param sRoleID
     * @throws Exception
     */
    public CustomRole findByID(long sRoleID) throws Exception {
        // Store lookup by id. addUsers, removeUsers and deleteByID all test its result for null.
        return TableDataSyncDB.getInstance().findSRoleBySRoleID(sRoleID);
    }

    /**
     * 更新SRole的名称
     * 
     * @param roleId SRole的id
     * @param roleName 新的名称
     * @throws Exception
     */
    public boolean updateRoleName(long roleId, String roleName) throws Exception {
        // Returns true only when the store reports the rename applied, and only that case writes
        // the configuration. False means nothing was written.
        if (TableDataSyncDB.getInstance().updateSRoleName(roleId, roleName)) {
            FRContext.getCurrentEnv().writeResource(FSConfig.getProviderInstance());
            return true;
        }
        return false;
    }

    /**
     * 获取所有SRole
     */
    public List findAll() throws Exception {
        // Raw List from the store; its element type is not declared here.
        return TableDataSyncDB.getInstance().findAllSRole();
    }

    /**
     * 根据SRole的名称来取
     * @param roleName SRole的名称
     * @throws Exception
     */
    public CustomRole findByRoleName(String roleName) throws Exception {
        // The name lookup is done entirely by findSRoleBySRoleName; no trimming or null check
        // happens here.
        return TableDataSyncDB.getInstance().findSRoleBySRoleName(roleName);
    }

    /**
     * 根据SRole的id和isNextID来获取用户集合
     * 
     * @param id SRole的id
     * @param isNextID
     * @throws Exception
     */
    public Set getUserSet(long id, boolean isNextID) throws Exception {
        // isNextID is forwarded unchanged; its effect on which users come back is set by
        // findUserSetBySRoleId.
        return TableDataSyncDB.getInstance().findUserSetBySRoleId(id, isNextID);
    }

    /**
     * 根据SRole的id来给指定用户添加角色
     * @param sRoleID SRole的id
     * @param userSet 被添加的用户集合
     * @throws Exception
     */
    public void addUsers(long sRoleID, Set<User> userSet) throws Exception {
        // The role must resolve before any user is touched. A missing role throws a
        // RuntimeException, and neither the store nor the configuration changes.
        CustomRole sRole = findByID(sRoleID);
        if (sRole == null) {
            throw new RuntimeException("The role don't exist!");
        }
        // The write follows every completed add, with no check whether any user was actually new.
        TableDataSyncDB.getInstance().addUsersToSRole(sRole, userSet);
        FRContext.getCurrentEnv().writeResource(FSConfig.getProviderInstance());
    }

    /**
     * 从SRole的id为sRoleID的SRole中删除某些USER
     * 
     * @param sRoleID SRole的id
     * @param userSet 要删除的用户集合
     * @throws Exception
     */
    public void removeUsers(long sRoleID, Set<User> userSet) throws Exception {
        // Same guard as addUsers: a missing role throws before the store or the configuration is
        // touched.
        CustomRole sRole = findByID(sRoleID);
        if (sRole == null) {
            throw new RuntimeException("The role don't exist!");
        }
        // The argument order here is users then role, the reverse of addUsersToSRole.
        TableDataSyncDB.getInstance().removeUsersFromSRole(userSet, sRole);
        FRContext.getCurrentEnv().writeResource(FSConfig.getProviderInstance());
    }

    /**
     * 通过SRole的id获得指定SRole的权限
     * 
     * @param sRoleID
     * @throws Exception
     */
    public Set<RoleEntryPrivilege> getEntryPrivileges(long sRoleID) throws Exception {
        // Id-keyed read; the overload below returns the same kind of set keyed by role name.
        return TableDataSyncDB.getInstance().findEntryPrivilegesBySRoleId(sRoleID);
    }

    /**
     * 通过SRole名获得指定SRole的权限
     * 
     * @param sRoleName
     * @throws Exception
     */
    public Set<RoleEntryPrivilege> getEntryPrivileges(String sRoleName) throws Exception {
    	// Name-keyed counterpart, resolved by the store itself rather than through findByRoleName.
    	return TableDataSyncDB.getInstance().findEntryPrivilegesBySRoleName(sRoleName);
    }

    /**
     * 通过SRole的id获得指定SRole的ES权限
     * 
     * @param sRoleID
     * @throws Exception
     */
    public Set<RoleESPrivilege> getESPrivileges(long sRoleID) throws Exception {
    	// ES privileges have only this id-keyed getter in this class.
    	return TableDataSyncDB.getInstance().findESPrivilegesBySRoleId(sRoleID);
    }

    /**
     * 通过SRole的id获得指定SRole的模块权限
     * 
     * @param sRoleID
     * @throws Exception
     */
    public Set<RoleModulePrivilege> getModulePrivileges(long sRoleID) throws Exception {
        // Module privileges keyed by role id, read directly from the store.
        return TableDataSyncDB.getInstance().findModulePrivilegesBySRoleId(sRoleID);
    }

    /**
     * 通过SRole名获得指定SRole的模块权限
     * 
     * @param sRoleName
     * @throws Exception
     */
    public Set<RoleModulePrivilege> getModulePrivileges(String sRoleName) throws Exception {
        // Name-keyed module read, delegated to findModulePrivilegeBySRoleName.
        return TableDataSyncDB.getInstance().findModulePrivilegeBySRoleName(sRoleName);
    }

    /**
     * 通过SRole的id获得指定SRole的首页权限
     * 
     * @param sRoleID
     * @throws Exception
     */
    public Set<RoleHomePagePrivilege> getHomePagePrivileges(long sRoleID) throws Exception {
        // Home page privileges keyed by role id, read directly from the store.
        return TableDataSyncDB.getInstance().findHomePagePrivilegesBySRoleId(sRoleID);
    }

    /**
     * 通过SRole名获得指定SRole的首页权限
     * 
     * @param sRoleName
     * @throws Exception
     */
    public Set<RoleHomePagePrivilege> getHomePagePrivileges(String sRoleName) throws Exception {
        // Name-keyed home page read, delegated to findHomePagePrivilegeBySRoleName.
        return TableDataSyncDB.getInstance().findHomePagePrivilegeBySRoleName(sRoleName);
    }

    /**
     * 通过SRole的id和版块名得到一个相关联的集合
     * 
     * @param sRoleID
     * @param plateName
     * @throws Exception
     */
    public Set<RelationObject> getPrivilegesWithPlateName(long sRoleID, String plateName) throws Exception {
    	// The plate lookup takes both the role id and the plate name; there is no name-keyed form.
    	return TableDataSyncDB.getInstance().findPrivilegesByCustomRoleIDWithPlateName(sRoleID, plateName);
    }

    /**
     * 给SRole角色赋权限
     * 
     * @param sRole的id，要添加的权限集和要删除的权限集
     * @throws Exception
     */
    public void updateEntryPrivileges(long sRoleID, List addEntryPrivileges, List removeEntryPrivileges)
            throws Exception {
    	// Persists only when the store returns true. The lists are raw, so their element type is
    	// not enforced at this level.
    	if (TableDataSyncDB.getInstance().updateSRoleEntryPrivileges(sRoleID, addEntryPrivileges, removeEntryPrivileges)) {
            FRContext.getCurrentEnv().writeResource(FSConfig.getProviderInstance());
        }
    }

    /**
     * 给SRole角色赋权限
     * 
     * @param sRole的名字，要添加的权限集和要删除的权限集
     * @throws Exception
     */
    public void updateEntryPrivileges(String sRoleName, List addEntryPrivileges, List removeEntryPrivileges)
            throws Exception {
    	// Same pattern keyed by role name, so the store resolves the name itself before applying
    	// the lists.
    	if (TableDataSyncDB.getInstance().updateSRoleEntryPrivileges(sRoleName, addEntryPrivileges, removeEntryPrivileges)) {
            FRContext.getCurrentEnv().writeResource(FSConfig.getProviderInstance());
        }
    }

    /**
     * 给SRole角色赋ES权限
     * 
     * @param sRole的id，要添加的权限集和要删除的权限集
     * @throws Exception
     */
    public void updateESPrivileges(long sRoleID, List addPrivileges,
            List removePrivileges) throws Exception {
    	// ES updates exist only by id; a true result triggers the write.
    	if(TableDataSyncDB.getInstance().updateSRoleESPrivileges(sRoleID, addPrivileges, removePrivileges)){
        	FRContext.getCurrentEnv().writeResource(FSConfig.getProviderInstance());
    	}
    }
    /**
     * 给SRole角色赋模块权限
     * 
     * @param sRole的id，要添加的权限集和要删除的权限集
     * @throws Exception
     */
    public void updateModulePrivileges(long sRoleID, List<RoleModulePrivilege> addModulePrivileges, List<RoleModulePrivilege> removeModulePrivileges)
            throws Exception {
    	// Typed module privilege lists; the write is skipped when the store returns false.
    	if (TableDataSyncDB.getInstance().updateSRoleModulePrivileges(sRoleID, addModulePrivileges, removeModulePrivileges)) {
            FRContext.getCurrentEnv().writeResource(FSConfig.getProviderInstance());
        }
    }

    /**
     * 给SRole角色赋模块权限
     * 
     * @param sRole的名字，要添加的权限集和要删除的权限集
     * @throws Exception
     */
    public void updateModulePrivileges(String sRoleName, List addModulePrivileges, List removeModulePrivileges)
            throws Exception {
    	// The name-keyed form takes raw lists, unlike the typed id-keyed one above, but persists
    	// under the same condition.
    	if (TableDataSyncDB.getInstance().updateSRoleModulePrivileges(sRoleName, addModulePrivileges, removeModulePrivileges)) {
            FRContext.getCurrentEnv().writeResource(FSConfig.getProviderInstance());
        }
    }

    /**
     * 给指定SRole赋首页权限
     * 
     * @param sRole的id，要添加的权限集和要删除的权限集
     * @throws Exception
     */
    public void updateHomePagePrivileges(long sRoleID, List<RoleHomePagePrivilege> addHomePagePrivileges,
                                         List<RoleHomePagePrivilege> removeHomePagePrivileges) throws Exception {
        // Home page additions and removals go to the store in one call before the conditional
        // write.
        if (TableDataSyncDB.getInstance().updateSRoleHomePagePrivileges(sRoleID, addHomePagePrivileges, removeHomePagePrivileges)) {
            FRContext.getCurrentEnv().writeResource(FSConfig.getProviderInstance());
        }
    }

    /**
     * 给指定SRole赋首页权限
     * 
     * @param sRole的名字，要添加的权限集和要删除的权限集
     * @throws Exception
     */
    public void updateHomePagePrivileges(String sRoleName, List addHomePagePrivileges, List removeHomePagePrivileges)
            throws Exception {
    	// Name-keyed home page update; raw lists, with the write only on a true result.
    	if (TableDataSyncDB.getInstance().updateSRoleHomePagePrivileges(sRoleName, addHomePagePrivileges, removeHomePagePrivileges)) {
            FRContext.getCurrentEnv().writeResource(FSConfig.getProviderInstance());
        }
    }

    /**
     * 给SRole角色赋报表权限
     * 
     * @param sRole的id，要添加的权限集和要删除的权限集
     * @throws Exception
     */
    public void updateTemplatePrivileges(long sRoleID, List<RoleTemplatePrivilege> addPrivileges,
                                         List<RoleTemplatePrivilege> removePrivileges) throws Exception {
    	// Template privileges by id: the store applies both lists, and the configuration is
    	// written only if it reports a change.
    	if (TableDataSyncDB.getInstance().updateSRoleTemplatePrivileges(sRoleID, addPrivileges, removePrivileges)) {
            FRContext.getCurrentEnv().writeResource(FSConfig.getProviderInstance());
        }
    }

    /**
     * 给SRole角色赋数据连接权限
     * 
     * @param sRole的ID，要添加的权限集和要删除的权限集
     * @throws Exception
     */
    public void updateDataConnectionPrivileges(long sRoleID, List<String> addDataConnectionPrivileges,
                                               List<String> removeDataConnectionPrivileges) throws Exception {
        // The additions list and the removals list are passed to the store in that order; the
        // write follows only on true.
        if (TableDataSyncDB.getInstance().updateSRoleDataConnectionPrivileges(sRoleID, addDataConnectionPrivileges,
                removeDataConnectionPrivileges)) {
            FRContext.getCurrentEnv().writeResource(FSConfig.getProviderInstance());
        }
    }

    /**
     * 给SRole角色赋数据连接权限
     * 
     * @param sRole的name，要添加的权限集和要删除的权限集
     * @throws Exception
     */
    public void updateDataConnectionPrivileges(String sRoleName, List<String> addDataConnectionPrivileges,
                                               List<String> removeDataConnectionPrivileges) throws Exception {
        // Name-keyed data connection update, following the same order and condition as the
        // id-keyed one.
        if (TableDataSyncDB.getInstance().updateSRoleDataConnectionPrivileges(sRoleName, addDataConnectionPrivileges,
                removeDataConnectionPrivileges)) {
            FRContext.getCurrentEnv().writeResource(FSConfig.getProviderInstance());
        }
    }

    /**
     * 给SRole角色赋报表权限
     * 
     * @param sRole的名字，要添加的权限集和要删除的权限集
     * @throws Exception
     */
    public void updateTemplatePrivileges(String sRoleName, List<RoleTemplatePrivilege> addPrivileges,
                                         List<RoleTemplatePrivilege> removePrivileges) throws Exception {
    	// Name-keyed template update, with the same conditional write as its id-keyed twin.
    	if (TableDataSyncDB.getInstance().updateSRoleTemplatePrivileges(sRoleName, addPrivileges, removePrivileges)) {
            FRContext.getCurrentEnv().writeResource(FSConfig.getProviderInstance());
        }
    }

    /**
     * 给SRole角色赋版块权限
     * 
     * @param sRole的id，要添加的权限集、要删除的权限集和相关联的版块名
     * @throws Exception
     */
    public void updatePlatePrivileges(long sRoleID, List<RoleEntryPrivilege> addPlatePrivileges,
                                      List<RoleEntryPrivilege> removePlatePrivileges, String plateName)
            throws Exception {
        // plateName is forwarded unchanged as the last argument of
        // updateCustomRolePlatePrivileges. A true result triggers the write.
        if (TableDataSyncDB.getInstance().updateCustomRolePlatePrivileges(sRoleID, addPlatePrivileges, removePlatePrivileges, plateName)) {
            FRContext.getCurrentEnv().writeResource(FSConfig.getProviderInstance());
        }
    }

    /**
     * Department-and-role privileges keyed by custom role id.
     */
    public Set<RoleDepAndCRolePrivilege> getDepAndCrolePrivileges(long sRoleID) throws Exception {
        return TableDataSyncDB.getInstance().findDepAndCRolePrivilegeByCustomRoleId(sRoleID);
    }

    /**
     * The name-keyed read declares no checked exception, unlike the id-keyed one above.
     */
    public Set<RoleDepAndCRolePrivilege> getDepAndCrolePrivileges(final String sRoleName) {
    	return TableDataSyncDB.getInstance().findDepAndCRolePrivilegeByCustomRoleName(sRoleName);
    }

    /**
     * Template privileges keyed by custom role id.
     */
    public Set<RoleTemplatePrivilege> getTemplatePrivileges(long sRoleID) throws Exception {
        return TableDataSyncDB.getInstance().findTemplatePrivilegeByCustomRoleId(sRoleID);
    }

    /**
     * Template privileges keyed by custom role name.
     */
    public Set<RoleTemplatePrivilege> getTemplatePrivileges(String sRoleName) throws Exception {
        return TableDataSyncDB.getInstance().findTemplatePrivilegeByCustomRoleName(sRoleName);
    }
    
    /**
     * Data connection privileges keyed by custom role id.
     */
    public Set<RoleDataConnectionPrivilege> getDataConnectionPrivileges(long sRoleID) throws Exception {
        return TableDataSyncDB.getInstance().findDataConnectionPrivilegesByCustomRoleId(sRoleID);
    }

    /**
     * Name-keyed data connection read; like the name-keyed department read, it declares no checked
     * exception.
     */
    public Set<RoleDataConnectionPrivilege> getDataConnectionPrivileges(String sRoleName) {
    	return TableDataSyncDB.getInstance().findDataConnectionPrivilegesByCustomRoleName(sRoleName);
    }

    public void updateDepAndCrolePrivilege(long sRoleID, List<String> addRoles, List<String> removeRoles) throws Exception {
    	// The string lists name the roles to add and to remove, in that order. The configuration
    	// is written only on a true result.
    	if (TableDataSyncDB.getInstance().updateCustomRoleDepAndCRolePrivileges(sRoleID, addRoles, removeRoles)) {
            FRContext.getCurrentEnv().writeResource(FSConfig.getProviderInstance());
        }
    }
    public void updateDepAndCrolePrivilege(String sRoleName, List<String> addRoles, List<String> removeRoles) throws Exception {
        // Name-keyed version with the same conditional write.
        if (TableDataSyncDB.getInstance().updateCustomRoleDepAndCRolePrivileges(sRoleName, addRoles, removeRoles)) {
            FRContext.getCurrentEnv().writeResource(FSConfig.getProviderInstance());
        }
    }
}
