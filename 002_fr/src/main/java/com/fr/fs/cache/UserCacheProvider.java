package com.fr.fs.cache;

import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.RoleDataConnectionPrivilege;
import com.fr.fs.base.entity.RoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.RoleHomePagePrivilege;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.UserCache.IDText;

import java.util.List;
import java.util.Set;

/**
 * The contract for user cache access, met either locally or through an RPC proxy, so every
 * argument and return value has to be usable across that call.
 */
public interface UserCacheProvider {

	/**
	 * UserCache 缓存classID类型的text，用于最近搜索历史记录。
	 * @param classID 类型
	 * @param idText 需要保存的字符串
	 */
	void addToHistory(long classID, IDText idText);
	
	/**
	 * UserCache 获取classID类型的text个数。
	 * @param classID 类型
	 * @return  个数
	 */
	int getHistoryCount(long classID);
	
	/**
	 * UserCache 获取classID类型的text。
	 * @param classID 类型
	 * @param index 当前要获取的位置
	 * @return id  所需要对应位置的id,name存储的字符串
	 */
	IDText getHistory(long classID, int index);
	
	/**
	 * UserCache 移除classID类型的为IDText的text。
	 * @param classID 类型
	 * @param idText 需要删除的字符串
	 */
	void removeHistory(long classID, IDText idText);
	
	/**
	 * UserCache 查找classID类型的为IDText的text是否存在。
	 * @param classID 类型
	 * @param idText 当前序列是否存在的字符串
	 * @return 是否存在
	 */
	boolean checkHistory(long classID, IDText idText);
	
	/**
	 * 缓存用户信息。
	 * @param userID 用户ID
	 * @throws Exception
	 */
	void cache(long userID) throws Exception;
	
	/**
	 * 缓存用户Job信息。
	 * @param userID 用户ID
	 * @param jobID 岗位ID
	 * @param postID 职务ID
	 * @throws Exception
	 */
	void cacheJob(long userID, long jobID, long postID) throws Exception;
	
	/**
	 * 刷新用户缓存信息。
	 * @param userID 用户ID
	 * @param userName 用户名
	 * @param realName 真实姓名
	 * @param mail 邮箱
	 * @param telephone 电话号码
	 * @param description 描述
	 * @return 是否刷新成功
	 * @throws Exception
	 */
	boolean refreshCacheInfo(long userID, String userName, String realName, String mail, String telephone, String description) throws Exception;
	
	/**
	 * 刷新用户Job信息。
	 * @param userID 用户ID
	 * @throws Exception
	 */
	void refreshCacheJob(long userID) throws Exception;
	
	/**
	 * 为某个用户缓存一个自定义角色。
	 * @param userID 用户ID
	 * @param sRole 自定义角色
	 */
	void cacheSRole(long userID, CustomRole sRole);
	
	/**
	 * 自定义角色添加了一批用户后刷新缓存。
	 * @param userIDs 用户ID数组
	 * @param roleID 自定义角色ID
	 */
	void refreshAfterAddSRole(long[] userIDs, long roleID);
	
	/**
	 * 自定义角色删除了一批用户后刷新缓存。
	 * @param userIDs 用户ID数组
	 * @param roleID 自定义角色ID
	 */
	void refreshAfterDelSRoleUser(long[] userIDs, long roleID) throws Exception;
	
	/**
	 * 为某个用户清除一个自定义角色缓存。
	 * @param userID 用户ID
	 * @param sRole 自定义角色
	 * @throws Exception
	 */
	void removeCacheSRole(long userID, CustomRole sRole) throws Exception;
	
	/**
	 * 记录一个无角色用户。
	 * @param userID 用户ID
	 */
	void addNoRoleUser(long userID);
	
	/**
	 * 清除一个无角色用户。
	 * @param userID 用户ID
	 */
	void removeNoRoleUser(long userID);
	
	/**
	 * 判断这个用户是否无角色用户，是则记录。
	 * @param userID 用户ID
	 * @throws Exception
	 */
	void checkAndAddNoRoleUser(long userID) throws Exception;
	
	/**
	 * 获取所有无角色用户。
	 * @throws Exception
	 */
	Set<User> getNoRoleUsers() throws Exception;
	
	/**
	 * 清除所有缓存。
	 */
	void removeAllCache();
	
	/**
	 * 清除某个用户的缓存。
	 * @param userID 用户ID
	 */
	void removeCache(long userID);
	
	/**
	 * 获得用户信息。
	 * @param userID 用户ID
	 * @return 用户
	 * @throws Exception
	 */
	User getUserById(long userID) throws Exception;

	/**
	 * 获得用户所有自定义角色。
	 * @param userID 用户ID
	 * @return 自定义角色Set
	 * @throws Exception
	 */
	Set<CustomRole> getSRoles(long userID) throws Exception;
	
	/**
	 * 获得用户所有岗位ID。
	 * @param userID 用户ID
	 * @return 岗位ID Set
	 */
	Set<Long> getAllCompanyRoleIDs(long userID);
	
	/**
	 * 获得用户所有岗位Name。
	 * @param userID 用户ID
	 * @return 岗位Name Set
	 */
	Set<String> getAllCompanyRoleNames(long userID);
	
	/**
	 * 获得用户所有报表权限。
	 * @param userID 用户ID
	 * @return 报表权限Set
	 * @throws Exception
	 */
	Set<EntryTypeAndID> getAllEntryPrivileges(long userID) throws Exception;
	
	/**
	 * 获得用户所有模板权限。
	 * @param userID 用户ID
	 * @return 模板权限Set
	 * @throws Exception
	 */
	Set getAllTemplatePrivileges(long userID) throws Exception;

	/**
	 * 获得用户所有部门和自定义角色权限。
	 * @param userID 用户ID
	 * @return 部门和自定义角色权限Set
	 * @throws Exception
	 */
	Set<RoleDepAndCRolePrivilege> getAllDepAndCRolePrivileges(long userID) throws Exception;
	
	/**
	 * 获得用户所有数据连接权限。
	 * @param userID 用户ID
	 * @return 数据连接权限Set
	 * @throws Exception
	 */
	Set<RoleDataConnectionPrivilege> getAllDataConnectionPrivileges(long userID) throws Exception;

	/**
	 * 获得用户所有功能模块权限。
	 * @param userID 用户ID
	 * @return 功能模块权限Set
	 */
	Set<RoleModulePrivilege> getAllModulePrivileges(long userID) throws Exception;
	
	/**
	 * 判断用户是否有该功能模块权限。
	 * @param userID 用户ID
	 * @param moduleID 权限类ID
	 * @return 是否有该模块权限
	 */
	boolean containModulePrivilege(long userID, long moduleID);

	/**
	 * 获得用户所有首页面板权限。
	 * @param userID 用户ID
	 * @return 首页面板权限Set
	 * @throws Exception
	 */
	Set<RoleHomePagePrivilege> getAllHomePagePrivileges(long userID) throws Exception;
	
	/**
	 * 判断用户是否有该首页面板权限。
	 * @param userID 用户ID
	 * @param homePageID 权限类ID
	 * @return 是否有该首页面板权限
	 */
	boolean containHomePagePrivilege(long userID, long homePageID);
	
	/**
	 * 判断用户是否有该版面权限
	 * @param userID 用户ID
	 * @param plateID 版面ID
	 * @param plateType 版面Type
	 * @return 是否有该版面权限
	 */
	boolean containPlatePrivilege(long userID, long plateID, String plateType);
	
	/**
	 * 判断用户是否有该报表权限。
	 * @param userID 用户ID
	 * @param entryType 权限类型
	 * @param entryID 权限类ID
	 * @return 是否有该报表权限
	 */
	boolean containEntryPrivilege(long userID, int entryType, long entryID);
	
	/**
	 * 删除部门后刷新缓存。
	 * @param departmentID 部门ID
	 */
	void refreshAfterDelDepartment(long departmentID);
	
	/**
	 * 删除职务后刷新缓存。
	 * @param postID 职务ID
	 */
	void refreshAfterDelPost(long postID);
	
	/**
	 * 删除岗位后刷新缓存。
	 * @param companyRoleID 岗位ID
	 */
	void refreshAfterDeleteCompanyRole(long companyRoleID);
	
	/**
	 * 更新岗位后刷新缓存。
	 * @param jRole 岗位
	 */
	void refreshAfterUpdateJRole(CompanyRole jRole);
	
	/**
	 * 删除自定义角色后刷新缓存。
	 * @param roleID 自定义角色ID
	 */
	void refreshAfterDelSRole(long roleID);
	
	/**
	 * 获取重名用户
	 * @return 所有存在重名的人
	 */
	public List getDuplicatedUsers();
	
	/**
	 * 设置重名用户
	 * @param duplicatedUserID 重名用户列表
	 */
	public void setDuplicatedUsers(List duplicatedUserID);
	
}
