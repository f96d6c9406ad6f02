package com.fr.fs.cache;

import com.fr.data.dao.RelationObject;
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
 * 集团角色权限缓存<br/>
 * 缓存情况分为对单个权限的扩展和删除。多个权限的设置。<br/>
 * 读操作有以下几种：
 * 1.单个权限的判断。
 * 2.多个权限的取得。
 */

public interface CompanyRoleCacheProvider {

    /**
     * 是否有缓存集团角色ID
     *
     * @param id 角色id
     * @return 是否存在
     */
    boolean containCache(long id);

    /**
     * 初始化cache
     *
     * @throws Exception 初始化出错的时候抛异常出去
     */
    void initCache() throws Exception;

    /**
     * 重新初始化cache
     *
     * @throws Exception 初始化出错的时候抛异常出去
     */
    void reInitCache() throws Exception;

    /**
     * 删除cache
     *
     * @throws Exception 出错的时候抛异常出去
     */
    void clearCache() throws Exception;

    /**
     * 新增一个集团角色的时候，需要在Cache中手动cache一下，否则查询不到此角色
     *
     * @param role 集团角色
     * @throws Exception 角色获取时候出错
     */
    void cacheNew(CompanyRole role) throws Exception;

    /**
     * 删除一个集团角色的cache
     *
     * @param companyRoleID 集团角色ID
     */
    void removeCache(long companyRoleID);

    //读权限信息

    /**
     * 取得角色的所有入口类型权限
     *
     * @param companyRoleID 角色id
     * @return 入口权限列表
     */

    List<EntryTypeAndID> getAllEntryPrivileges(long companyRoleID);

    /**
     * 取得角色的所有扩展服务权限的描述信息
     *
     * @param companyRoleID 角色id
     * @return 描述列表 type+id
     */

    List<String> getAllESPrivilegeDescriptions(long companyRoleID);

    /**
     * 取得角色的所有模块权限
     *
     * @param companyRoleID 角色id
     * @return 模块权限列表
     */
    List<RoleModulePrivilege> getAllModulePrivileges(long companyRoleID);

    /**
     * 取得角色的所有首页权限
     *
     * @param companyRoleID 角色id
     * @return 首页权限列表
     */
    List<RoleHomePagePrivilege> getAllHomePagePrivileges(long companyRoleID);

    /**
     * 取得角色的所有模版权限
     *
     * @param companyRoleID 角色id
     * @return 模板权限列表
     */
    List<RoleTemplatePrivilege> getAllTemplatePrivileges(long companyRoleID);

    /**
     * 取得角色的所有数据连接权限
     *
     * @param companyRoleID 角色id
     * @return 数据连接权限集合
     */

    Set<RoleDataConnectionPrivilege> getAllDataConnectionPrivileges(long companyRoleID);

    /**
     * 取得角色的所有部门或者岗位权限
     *
     * @param companyRoleID 角色id
     * @return 部门或者岗位权限列表
     */
    List<RoleDepAndCRolePrivilege> getAllDepAndCRolePrivileges(long companyRoleID);

    /**
     * 取得角色的所有部门或岗位描述信息
     *
     * @param companyRoleID 角色id
     * @return 描述列表 type+ID
     */
    List<String> getAllDepAndCRolePrivilegeDescriptions(long companyRoleID);

    /**
     * 取得角色在指定清单下拥有的权限
     *
     * @param companyRoleID 集团角色ID
     * @param plateName     清单名
     * @return 权限列表
     */

    List getAllPrivilegesWithPlateName(long companyRoleID, String plateName);

    // 权限判断

    /**
     * 权限判断,判断角色有没有模块权限
     *
     * @param roleID   角色id
     * @param moduleID 模块ID
     * @return 是
     */
    boolean containModulePrivilege(long roleID, long moduleID);

    /**
     * 权限判断,判断角色有没有首页权限
     *
     * @param roleID     角色id
     * @param homePageID 首页ID
     * @return 是
     */
    boolean containHomePagePrivilege(long roleID, long homePageID);

    /**
     * 权限判断,判断角色有没有入口权限
     *
     * @param roleID  角色id
     * @param type    入口类型
     * @param entryID 入口ID
     * @return 是
     */
    boolean containEntryPrivilege(long roleID, int type, long entryID);

    /**
     * 判断角色对于某个清单拥有的权限
     *
     * @param roleID     角色id
     * @param id         id
     * @param plateTable 清单表名
     * @return 是
     */
    boolean containPlatePrivilege(long roleID, long id, String plateTable);

    /**
     * 修改一个角色的权限集合
     *
     * @param roleID    角色id
     * @param moduleSet 模块列表
     */
    void refreshModulePrivileges(long roleID, Set<RoleModulePrivilege> moduleSet);

    /**
     * 修改一个角色的首页权限集合
     *
     * @param roleID      角色id
     * @param homePageSet 首页列表
     */
    void refreshHomePagePrivileges(long roleID, Set<RoleHomePagePrivilege> homePageSet);

    /**
     * 修改一个角色的模板权限集合
     *
     * @param roleID      角色id
     * @param templateSet 模板列表
     */
    void refreshTemplatePrivileges(long roleID, Set<RoleTemplatePrivilege> templateSet);

    /**
     * 修改一个角色的入口权限集合
     *
     * @param roleID             角色id
     * @param roleEntryPrivilege 权限
     */
    void refreshEntryPrivileges(long roleID, Set<RoleEntryPrivilege> roleEntryPrivilege);

    /**
     * 设置一个角色中的部门或者岗位权限
     *
     * @param companyRoleID 集团角色ID
     * @param depRolePrivileges  部门或者岗位权限列表
     */
    void refreshDepAndCrolePrivileges(long companyRoleID, Set<RoleDepAndCRolePrivilege> depRolePrivileges);

    /**
     * 设置一个角色中的数据连接权限
     *
     * @param companyRoleID 集团角色ID
     * @param depRolePrivileges  数据连接权限列表
     */

    void refreshDataConnectionPrivileges(long companyRoleID, Set<RoleDataConnectionPrivilege> depRolePrivileges);

    /**
     * 修改一个角色的扩展权限集合
     *
     * @param roleID        角色id
     * @param esPrivileges 权限
     */
    void refreshESPrivileges(long roleID, Set<RoleESPrivilege> esPrivileges);

    /**
     * 设置清单的权限
     *
     * @param roleID             角色id
     * @param roleEntryPrivilege 权限
     * @param plateName          清单名
     */
    void refreshPrivilegesWithPlateName(long roleID, java.util.Set<RelationObject> roleEntryPrivilege, String plateName);

    /**
     * 刷新入口的权限
     *
     * @param roleID      角色id
     * @param type        入口类型
     * @param entryID     入口ID
     * @param privilegeID 权限ID
     */
    void refreshEntryPrivileges(long roleID, int type, long entryID, long privilegeID);

}
