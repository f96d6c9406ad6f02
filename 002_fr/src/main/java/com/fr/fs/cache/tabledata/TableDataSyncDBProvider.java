/*
 * Declares lookups and updates over users, departments, posts, company roles, custom roles,
 * favourite nodes and per-role privileges. Callers find entities by ID or by name, read role
 * membership as RelationObject sets, and change a role's privileges by passing one list to add and
 * one to delete. Every update method returns a boolean. Company roles and custom roles have
 * parallel method families, and many custom-role methods come in both an ID overload and a name
 * overload. Many lookups declare CloneNotSupportedException, so callers must catch or propagate
 * it.
 */
package com.fr.fs.cache.tabledata;

import com.fr.data.dao.RelationObject;
import com.fr.data.impl.RecursionDataModel;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.FavoriteNode;
import com.fr.fs.base.entity.Post;
import com.fr.fs.base.entity.RoleDataConnectionPrivilege;
import com.fr.fs.base.entity.RoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.RoleESPrivilege;
import com.fr.fs.base.entity.RoleEntryPrivilege;
import com.fr.fs.base.entity.RoleHomePagePrivilege;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.RoleTemplatePrivilege;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.EntryTypeAndID;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Methods whose names contain JRole take CompanyRole objects or company role IDs, and those with
 * SRole take CustomRole objects or custom role IDs, as their parameter types show.
 */
public interface TableDataSyncDBProvider {

    /**
     * 重新初始化数据
     * @throws Exception
     */
    public void reinit() throws Exception;

    /**
     * 递归初始化部门数据
     * @param dp 部门
     * @param rdm 递归数据模型
     * @param level 层级
     * @throws Exception
     */
    public void initRecursionTableDataDepartment(Department dp, RecursionDataModel rdm, int level) throws Exception;

    /**
     * Custom-role lookups by name or by ID both declare CloneNotSupportedException.
     */
    public CustomRole findSRoleBySRoleName(String name) throws CloneNotSupportedException;

    public CustomRole findSRoleBySRoleID(long id) throws CloneNotSupportedException;

    /**
     * Returns RelationObject entries rather than CustomRole instances, so callers must unpack each
     * one to reach the role.
     */
    public Set<RelationObject> findSRoleByUserName(String name) throws CloneNotSupportedException;

    public User findUserByUserId(long userId);

    public List<User> findAllUser();

    /**
     * Elements are TableDataUser rather than User, so this list is not interchangeable with the
     * result of findAllUser.
     */
    public List<TableDataUser> getAllTableDataUsers();

    public User findUserByUserName(String name);

    /**
     * Raw Iterator with no declared element type, so callers must cast each element.
     */
    public Iterator findJobsByUserId(long userID);

    public String findPostNameById(long postId);

    /**
     * Returns Long user IDs, not User objects; the post is matched by name while the department is
     * passed as an object.
     */
    public Set<Long> findUserSetByDpAndPost(Department department, String postName) throws CloneNotSupportedException;

    /**
     * Both add and remove come with and without a separate name argument; callers should check the
     * boolean result.
     */
    public boolean addSRole(String name, CustomRole sRole);

    public boolean addSRole(CustomRole sRole);

    public boolean removeSRole(String name, CustomRole sRole);

    public boolean removeSRole(CustomRole sRole);

    public boolean updateSRoleName(long id, String name) throws CloneNotSupportedException;

    /**
     * Elements are typed as Object, so each one must be cast before use.
     */
    public List<Object> findAllSRole() throws CloneNotSupportedException;

    /**
     * The containsChild flag is passed through to the implementation, which decides how it changes
     * the result set.
     */
    public Set<RelationObject> findUserSetBySRoleId(long id, boolean containsChild) throws CloneNotSupportedException;

    public void addUsersToSRole(CustomRole sRole, Set<User> users);

    /**
     * One overload takes only the users, and the other also names the custom role to remove them
     * from.
     */
    public void removeUsersFromSRole(Set<User> users);

    public void removeUsersFromSRole(Set<User> users, CustomRole sRole);

    public Post findPostById(long postID);

    public List<Post> findAllPost();

    public Post findPostByPostName(String name);

    public Department findDepartmentByID(long departmentID);

    public List<Department> findAllDepartment() throws CloneNotSupportedException;

    /**
     * A department lookup needs both the name and pID; a name alone is not enough.
     */
    public Department findDepartmentByDPNameAndPid(String name, long pID) throws CloneNotSupportedException;

    /**
     * Another raw Iterator, with isUserName as a flag whose effect is left to the implementation.
     */
    public Iterator findUserAndPostIterator(long userID, boolean isUserName);

    public void saveFavoriteNode(FavoriteNode fn);

    public FavoriteNode findFavoriteById(long id);

    public void deleteFavoriteNode(FavoriteNode fn);

    public List<FavoriteNode> findFavoriteNodes(long userID);

    /**
     * Favourites can be deleted either as a node object or by the userID, entryType and entryID
     * triple.
     */
    public void deleteFavoriteNode(long userID, int entryType, long entryID);

    public CompanyRole findJRoleByCompanyRoleID(long id);

    public List<CompanyRole> findAllJRole();

    public void saveJRole(CompanyRole jRole);

    public List<CompanyRole> findJRoleByPost(Post jPost);

    public List<CompanyRole> findJRoleByDepartment(Long departmentID);

    /**
     * Takes one post ID and an array of department IDs, both boxed Long values.
     */
    public List<CompanyRole> findJRoleByPostAndDepartment(Long postID, Long[] departmentIDs);

    /**
     * Privilege finders exist per company role ID, per custom role ID and, for most kinds, per
     * custom role name; ES privileges have no by-name finder.
     */
    public Set<RoleTemplatePrivilege> findTemplatePrivilegeByCompanyRoleId(long companyRoleID);

    public Set<RoleTemplatePrivilege> findTemplatePrivilegeByCustomRoleId(long customRoleID);

    public Set<RoleTemplatePrivilege> findTemplatePrivilegeByCustomRoleName(String customRoleName);

    public Set<RoleDataConnectionPrivilege> findDataConnectionPrivilegesByCompanyRoleId(long companyRoleID);

    public Set<RoleDataConnectionPrivilege> findDataConnectionPrivilegesByCustomRoleId(long customRoleID);

    public Set<RoleDataConnectionPrivilege> findDataConnectionPrivilegesByCustomRoleName(String customRoleName);

    public Set<RoleDepAndCRolePrivilege> findDepAndCRolePrivilegeByCompanyRoleId(long companyRoleID);

    public Set<RoleDepAndCRolePrivilege> findDepAndCRolePrivilegeByCustomRoleId(long customRoleID);

    public Set<RoleDepAndCRolePrivilege> findDepAndCRolePrivilegeByCustomRoleName(String customRoleName);

    public Set<RoleEntryPrivilege> findEntryPrivilegesByJRoleId(long companyRoleID);

    public Set<RoleEntryPrivilege> findEntryPrivilegesBySRoleId(long customRoleID);

    public Set<RoleEntryPrivilege> findEntryPrivilegesBySRoleName(String customRoleName);

    public Set<RoleESPrivilege> findESPrivilegesByJRoleId(long companyRoleID);

    public Set<RoleESPrivilege> findESPrivilegesBySRoleId(long customRoleID);

    /**
     * Unlike the template, data connection, department and entry finders above, the module and
     * home-page finders declare CloneNotSupportedException.
     */
    public Set<RoleModulePrivilege> findModulePrivilegesByJRoleId(long companyRoleID) throws CloneNotSupportedException;

    public Set<RoleModulePrivilege> findModulePrivilegesBySRoleId(long customRoleID) throws CloneNotSupportedException;

    public Set<RoleModulePrivilege> findModulePrivilegeBySRoleName(String customRoleName) throws CloneNotSupportedException;

    public Set<RoleHomePagePrivilege> findHomePagePrivilegesByJRoleId(long companyRoleID) throws CloneNotSupportedException;

    public Set<RoleHomePagePrivilege> findHomePagePrivilegesBySRoleId(long customRoleID) throws CloneNotSupportedException;

    public Set<RoleHomePagePrivilege> findHomePagePrivilegeBySRoleName(String sRoleName) throws CloneNotSupportedException;

    /**
     * Plate-filtered lookups return RelationObject sets rather than a typed privilege class.
     */
    public Set<RelationObject> findPrivilegesByCompanyRoleIDWithPlateName(long companyRoleID, String plateName) throws CloneNotSupportedException;

    public Set<RelationObject> findPrivilegesByCustomRoleIDWithPlateName(long customRoleID, String plateName) throws CloneNotSupportedException;

    /**
     * Update methods take an add list and a delete list of one item type: template, module and
     * home-page updates use privilege objects, data-connection and department updates use strings,
     * and entry and ES updates use EntryTypeAndID.
     */
    public boolean updateSRoleTemplatePrivileges(String name, List<RoleTemplatePrivilege> privilegeAdd, List<RoleTemplatePrivilege> privilegeDelete) throws CloneNotSupportedException;

    public boolean updateJRoleTemplatePrivileges(long id, List<RoleTemplatePrivilege> privilegeAdd, List<RoleTemplatePrivilege> privilegeDelete);

    public boolean updateSRoleTemplatePrivileges(long id, List<RoleTemplatePrivilege> privilegeAdd, List<RoleTemplatePrivilege> privilegeDelete) throws CloneNotSupportedException;

    public boolean updateJRoleDataConnectionPrivileges(long id, List<String> privilegeAdd, List<String> privilegeDelete);

    public boolean updateSRoleDataConnectionPrivileges(long id, List<String> privilegeAdd, List<String> privilegeDelete) throws CloneNotSupportedException;

    public boolean updateSRoleDataConnectionPrivileges(String name, List<String> privilegeAdd, List<String> privilegeDelete) throws CloneNotSupportedException;

    public boolean updateSRoleEntryPrivileges(long id, List<EntryTypeAndID> privilegeAdd, List<EntryTypeAndID> privilegeDelete) throws CloneNotSupportedException;

    public boolean updateJRoleEntryPrivileges(long id, List<EntryTypeAndID> privilegeAdd, List<EntryTypeAndID> privilegeDelete);

    public boolean updateSRoleEntryPrivileges(String name, List<EntryTypeAndID> privilegeAdd, List<EntryTypeAndID> privilegeDelete) throws CloneNotSupportedException;

    public boolean updateJRoleESPrivileges(long id, List<EntryTypeAndID> privilegeAdd, List<EntryTypeAndID> privilegeDelete);

    public boolean updateSRoleESPrivileges(long id, List<EntryTypeAndID> privilegeAdd, List<EntryTypeAndID> privilegeDelete) throws CloneNotSupportedException;

    public boolean updateCompanyRoleDepAndCRolePrivileges(long id, List<String> privilegeAdd, List<String> privilegeDelete);

    public boolean updateCustomRoleDepAndCRolePrivileges(long id, List<String> privilegeAdd, List<String> privilegeDelete) throws CloneNotSupportedException;

    /**
     * This by-name overload declares the broader Exception, while its ID overload declares only
     * CloneNotSupportedException.
     */
    public boolean updateCustomRoleDepAndCRolePrivileges(String name, List<String> privilegeAdd, List<String> privilegeDelete) throws Exception;

    public boolean updateJRoleModulePrivileges(long id, List<RoleModulePrivilege> privilegeAdd, List<RoleModulePrivilege> privilegeDelete);

    public boolean updateSRoleModulePrivileges(long id, List<RoleModulePrivilege> privilegeAdd, List<RoleModulePrivilege> privilegeDelete) throws CloneNotSupportedException;

    public boolean updateSRoleModulePrivileges(String name, List<RoleModulePrivilege> privilegeAdd, List<RoleModulePrivilege> privilegeDelete) throws CloneNotSupportedException;

    /**
     * Plate updates carry RoleEntryPrivilege lists plus a plateType string, which the company-role
     * and custom-role variants both require.
     */
    public boolean updateCompanyRolePlatePrivileges(long companyRoleID, List<RoleEntryPrivilege> privilegeAdd, List<RoleEntryPrivilege> privilegeDelete, String plateType);

    public boolean updateCustomRolePlatePrivileges(long customRoleID, List<RoleEntryPrivilege> privilegeAdd, List<RoleEntryPrivilege> privilegeDelete, String plateType) throws CloneNotSupportedException;

    /**
     * Home-page updates use RoleHomePagePrivilege lists; the company-role variant declares no
     * checked exception, while both custom-role overloads declare CloneNotSupportedException.
     */
    public boolean updateJRoleHomePagePrivileges(long companyRoleID, List<RoleHomePagePrivilege> privilegeAdd, List<RoleHomePagePrivilege> privilegeDelete);

    public boolean updateSRoleHomePagePrivileges(long customRoleID, List<RoleHomePagePrivilege> privilegeAdd, List<RoleHomePagePrivilege> privilegeDelete) throws CloneNotSupportedException;

    public boolean updateSRoleHomePagePrivileges(String customRoleName, List<RoleHomePagePrivilege> privilegeAdd, List<RoleHomePagePrivilege> privilegeDelete) throws CloneNotSupportedException;
}
