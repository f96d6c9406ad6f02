/*
 * Serves department data by reading the department cache and writing through the department DAO,
 * keeping the two in step: each write goes to the DAO first and then patches the cache, which is
 * reloaded in full if the patch throws. User membership comes from the DAO as rows of relation ID,
 * user and post, and the JSON helpers turn those rows into arrays. Department trees for the
 * privilege screens are built from the cached root node, either wrapped in the root or listed as
 * its children, depending on the control type, the role and grade authority. Adding a department
 * also creates its default company role, and deleting one removes that role and refreshes the user
 * cache.
 */
package com.fr.fs.control;

import com.fr.base.FRContext;
import com.fr.data.dao.RelationObject;
import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.Post;
import com.fr.fs.base.entity.RoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.CompanyRoleCacheImpl;
import com.fr.fs.cache.DepartmentCacheImpl;
import com.fr.fs.cache.DepartmentTreeNode;
import com.fr.fs.cache.UserCacheImpl;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 部门控制
 */
public class DepartmentControl {
	/**
	 * Single shared instance, created by getInstance on its first call and reused afterward.
	 */
	private static DepartmentControl dc;

	public static DepartmentControl getInstance() {
		if (dc == null) {
			dc = new DepartmentControl();
		}
		return dc;
	}

	/**
	 * 返回部门
	 * 
	 * @param id
	 *            部门的ID
	 * @return 部门信息
	 */
	public Department getDepartment(long id) {
		return DepartmentCacheImpl.getInstance().getDepartment(id);
	}

	/**
	 * 返回部门
	 * 
	 * @param departName
	 *            部门名称
	 * @param pid
	 *            父部门ID
	 * @return 部门信息
	 * @throws Exception
	 *             异常
	 */
	public Department getDepartmentByNameAndPid(String departName, long pid)
			throws Exception {
		return DepartmentCacheImpl.getInstance().getDepartmentByNameAndPid(
				departName, pid);
	}

	/**
	 * 根据父部门ID返回所有父部门ID以及本身ID的部门ID
	 * 
	 * @param pid
	 *            父部门ID
	 * @return 部门ID
	 * @throws Exception
	 *             异常
	 */
	public Long[] getDpidsByPid(long pid) throws Exception {
		return DepartmentCacheImpl.getInstance().getDpidsByPid(pid);
	}

	/**
	 * 返回属于部门的User
	 * 
	 * <p>
	 *     <b>忽略岗位信息</b>
	 * </p>
	 *
	 * @param departmentId
	 *            部门ID
	 * @return User集合
	 * @throws Exception
	 *             异常
	 */
	public Set<User> getUsers(long departmentId) throws Exception {
		// Takes only element 1, the User, from each row that getUserAndPosts returns and drops the
		// post at element 2.
		Set set = new HashSet();
		Iterator iterator = getUserAndPosts(departmentId).iterator();
		while (iterator.hasNext()) {
			Object[] objs = (Object[]) iterator.next();
			User user = (User) objs[1];
			set.add(user);
		}

		return set;
	}

	public List getUserAndPosts(long departmentId) throws Exception{
		// A negative ID yields null rather than an empty list, and the JSON helpers below check
		// for that null.
		if (departmentId < 0) {
			return null;
		}

		Iterator it = FSConfig.getProviderInstance().getControl()
				.getDepartmentDAO().getUserAndPostIterator(departmentId, true);

		// Each row is an Object[3] of {relation ID as Long, User, Post}, and the JSON helpers read
		// these positions by index.
		List list = new ArrayList();
		while (it.hasNext()) {
			RelationObject ro = (RelationObject)it.next();
			Object[] os = new Object[3];
			os[0] = ro.getId();
			os[1] = ro.getValue(User.class);
			os[2] = ro.getValue(Post.class);
			list.add(os);
		}

		return list;
	}
	
	/**
	 * 返回属于部门的User及岗位信息
	 * 
	 * @param departmentId
	 *            部门ID
	 * @return 用户及岗位信息
	 * @throws Exception
	 *             异常
	 */
	public JSONArray getUserAndPostsInfo(long departmentId) throws Exception{
		JSONArray array = new JSONArray();
		JSONObject jo;

		List list = getUserAndPosts(departmentId);
		// A negative department ID gives a null list, so the result is then an empty array.
		if(list != null){
			int len = list.size();

			Object[] os;
			User user;
			Post post;
			for (int i = 0; i < len; i++) {
				os = (Object[])list.get(i);
				
				jo = new JSONObject();
				
				// The row's relation ID, unboxed from the Long at position 0, which is separate
				// from the user and post IDs below.
				jo.put("id", ((Long)os[0]).longValue());
			
				user = (User)os[1];
				jo.put("userid", user.getId());
				jo.put("username", user.getUsername());
				
				post = (Post)os[2];
				jo.put("postid", post.getId());
				jo.put("postname", post.getPostname());

				array.put(jo);
			}
		}
		
		return array;
	}

	public JSONArray getUserInfoByDepartAndPost(long departmentId,long postId) throws Exception{
		JSONArray array = new JSONArray();
		JSONObject jo;

		List list = getUserAndPosts(departmentId);
		if(list != null){
			int len = list.size();

			Object[] os;
			User user;
			Post post;
			for (int i = 0; i < len; i++) {
				os = (Object[])list.get(i);
				post = (Post)os[2];
				// Rows for other posts are skipped, so a department with nobody in this post
				// yields an empty array; unlike getUserAndPostsInfo, each object carries realname
				// but no post fields.
				if(post.getId() != postId){
					continue;
				}
				jo = new JSONObject();

				jo.put("id", ((Long)os[0]).longValue());

				user = (User)os[1];
				jo.put("userid", user.getId());
				jo.put("username", user.getUsername());
				jo.put("realname",user.getRealname());

				array.put(jo);
			}
		}

		return array;
	}

	/**
	 * 更新部门名称
	 * 
	 * @param id
	 *            部门ID
	 * @param name
	 *            新的部门名称
	 * @return 是否更新成功
	 * @throws Exception
	 *             异常
	 */
	public boolean updateDepartmentName(long id, String name) throws Exception {
		// A negative ID or a blank name fails before any lookup is made.
		if (id < 0 || StringUtils.isBlank(name)) {
			return false;
		}

		Department department = getDepartment(id);
		// 相同名字的想在同一个部门是不允许的
		Department department2 = getDepartmentByNameAndPid(name,
				department.getPid());
		// A sibling with the same name under the same parent blocks the rename, unless that
		// sibling is this department itself, as when renaming to its current name.
		if (department2 != null) {
			if(department2.getId() != department.getId()){
				return false;
			}
		}

		if (FSConfig.getProviderInstance().getControl().getDepartmentDAO()
				.updateDepartmentName(id, name)) {
			// The database row is already updated, so a failed cache patch triggers a full cache
			// reload and the method still reports success.
			try {
				DepartmentCacheImpl.getInstance().cacheNewName(id, name);
			} catch (Exception me) {
				DepartmentCacheImpl.getInstance().reInit();
			}
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 添加部门，如果指定的父部门下已经存在同名的部门,返回原部门ID
	 * 
	 * @param department
	 *            部门
	 * @return 是否添加成功
	 * @throws Exception
	 *             异常
	 */
	public boolean addDepartment(Department department) throws Exception {
		if (department == null) {
			return false;
		}
		
		Department department2 = getDepartmentByNameAndPid(department
				.getName(), department.getPid());
		// A same-named sibling already exists, so its ID is written back into the argument for the
		// caller to use, and false signals that nothing was saved.
		if (department2 != null) {
			department.setId(department2.getId());
			return false;
		}
		
		// save is expected to assign the ID; the check below treats a still-negative ID as a
		// failed insert, before any cache entry or role is created.
		FSConfig.getProviderInstance().getControl().getDepartmentDAO().save(
				department);

		// 如果没有ID
		if (department.getId() < 0) {
			return false;
		}
		
		try {
			DepartmentCacheImpl.getInstance().cache(department);
		} catch (Exception me) {
			DepartmentCacheImpl.getInstance().reInit();
		}
		
		// 添加后台部门结点的默认角色，这个默认角色的名称为空
		long roleID = CompanyRoleControl.getInstance().getPostAllID();
		CompanyRole anyRole = new CompanyRole(roleID, department.getId(), "");
		CompanyRoleControl.getInstance().addCompanyRole(anyRole);
		return true;
	}

	/**
	 * 返回显示部门名称,这里名称由部门一直到root的每一个Department构成
	 * 
	 * @param departmentId
	 *            最末尾的部门ID
	 * @return 显示部门名称
	 */

	public String getDepartmentShowName(long departmentId) {
		return this.getDepartmentShowName(departmentId, null);
	}

	/**
	 * 返回显示部门名称
	 * 
	 * @param departmentId
	 *            最末尾的部门ID
	 * @param splitChar
	 *            分隔符
	 * @return 显示部门名
	 */
	public String getDepartmentShowName(long departmentId, String splitChar) {
		if (departmentId < 0) {
			return null;
		}
		return DepartmentCacheImpl.getInstance().getShowDepartmentName(
				departmentId, splitChar);
	}

	/**
	 * 返回部门的Path,返回的Path是完整的DepartmentId Path
	 * 
	 * @param id
	 *            部门ID
	 * @return 部门ID路径
	 */
	public Long[] getDepartmentIDPath(long id) {
		if (id < 0) {
			return null;
		}

		return DepartmentCacheImpl.getInstance().getDepartmentPath(id);
	}

	/**
	 * 删除部门
	 * 
	 * @param departmentID
	 *            部门ID
	 * @return 是否删除成功
	 * @throws Exception
	 *             异常
	 */
	public boolean deleteDepartment(long departmentID) throws Exception {
		// 删除部门的同时，删除该部门对应的企业角色
		boolean result = true;
		try {
			// Looks up the department's default role by the post-all ID, the role addDepartment
			// creates, and deletes only the first match; an exception here reloads the
			// company-role cache and leaves result true.
			List list = CompanyRoleControl.getInstance().getJRole(departmentID,
					CompanyRoleControl.getInstance().getPostAllID());
			if (!list.isEmpty()) {
				CompanyRole companyRole = (CompanyRole) list.get(0);
				result = CompanyRoleControl.getInstance().deleteCompanyRole(
						companyRole.getId());
			}
		} catch (Exception me) {
			CompanyRoleCacheImpl.getInstance().reInitCache();
		}

		try {
			// removeCache is evaluated before result, so the department leaves the cache even when
			// the role deletion returned false, while the && keeps that earlier false.
			result = DepartmentCacheImpl.getInstance().removeCache(departmentID)
					&& result;
		} catch (Exception me) {
			DepartmentCacheImpl.getInstance().reInit();
		}
		
		try {
			// 更新user
			UserCacheImpl.getInstance().refreshAfterDelDepartment(departmentID);
		} catch (Exception me) {
			// If refreshing users fails, the whole user cache is dropped rather than left out of
			// step with the departments.
			UserCacheImpl.getInstance().removeAllCache();
		}

		return result;
	}
    
    /**
     * 带有权限的部门信息
     * @param roleID roleID
     * @param includeDeleted  是否要把已删除的部门也显示在权限树上
     * @return 部门权限信息
	 * @throws Exception 
     */
    public JSONArray getDepartmentInfoPrivilege(long roleID, boolean includeDeleted) throws Exception {
    	// The super custom role gets the full tree with no privilege filtering.
    	if (roleID == CustomRoleControl.getInstance().getSuperCustomRoleID()) {
    		return this.getAllDepartmentInfo(includeDeleted);
    	}
    	
    	JSONArray departments;
    	// Control type 0 wraps the privileged departments in the root node; other types list the
    	// root's privileged children directly.
    	if (FSConfig.getProviderInstance().getControl().getControlType() == 0){
    		departments = this.createPrivilegeJSONConfigFromRoot(roleID);
    	} else {
    		departments = this.createPrivilegeJSONConfigWithNoRoot(roleID);
    	}
    	
    	if (includeDeleted) {
    		// The department stored under the department-all ID holds the deleted departments and
    		// is appended as a last top-level entry only when asked for and present in the cache.
    		Department deletedDepartment = DepartmentCacheImpl.getInstance().getDepartment(CompanyRoleControl.getInstance().getDepartmentAllID());
    		if (deletedDepartment != null) {
    			departments.put(deletedDepartment.createJSONConfig());
    		}
    	}
    	
    	return departments;
	}

	/**
	 * 从根节点开始创建权限树对象，包含根节点，如果开启了分级权限且没有“全部部门”权限，那么不包含根节点
	 * @param roleID roleID
	 * @return 从根节点开始的权限树
	 * @throws JSONException
	 */
	private JSONArray createPrivilegeJSONConfigFromRoot(long roleID)
			throws JSONException {
		JSONArray jsonArray = new JSONArray();
		
		DepartmentTreeNode deptRoot = DepartmentCacheImpl.getInstance().getRootNode();
		// The filtered children are built first because both outcomes below return or embed them.
		JSONArray jsonArray2= createPrivilegeJSONConfigWithNoRoot(roleID);
		if (FSConfig.getProviderInstance().getAuthorizeAttr().isGradeAuthority() && !this.hasAllDepartmentPrivilege(roleID)) {
			// 没有全部部门权限时不套最外层根
			return jsonArray2;
		}
		// Otherwise the root's own JSON gets the filtered children under ChildNodes, giving a
		// one-element array.
		JSONObject jo = deptRoot.getDepartment().createJSONConfig();
		jo.put("ChildNodes", jsonArray2);
		jsonArray.put(jo);
		
		return jsonArray;
	}
	
	private JSONArray createPrivilegeJSONConfigWithNoRoot(long roleID)
			throws JSONException {
		DepartmentTreeNode deptRoot = DepartmentCacheImpl.getInstance()
				.getRootNode();
		// getNodes filters the root's children by the role; a null or empty result gives an empty
		// array.
		DepartmentTreeNode[] depts = deptRoot.getNodes(roleID, null);
		
		JSONArray jsonArray = new JSONArray();
		if (!ArrayUtils.isEmpty(depts)) {
			for (DepartmentTreeNode node : depts) {
				jsonArray.put(node.createJSONConfig());
			}
		}
		
		return jsonArray;
	}
	
	private boolean hasAllDepartmentPrivilege(long roleID) {
		// Starts empty, so a failed privilege lookup is logged and the method answers false.
		Set<RoleDepAndCRolePrivilege> depAndRolePrivs = new HashSet<RoleDepAndCRolePrivilege>();
		try{
			depAndRolePrivs = UserCacheImpl.getInstance().getAllDepAndCRolePrivileges(roleID);
		} catch(Exception e){
			FRContext.getLogger().error(e.getMessage());
		}
		for (RoleDepAndCRolePrivilege dep : depAndRolePrivs) {
			// 部门类型且为全部部门
			if ((dep.getType() == 0) && (dep.getDeporcroleid() == -1L)) {
				return true;
			}
		}
		return false;
	}

	/**
     * 
     * @param showDelete 如果true 把已经删除的部门也显示在权限树上
     * @return departments
     * @throws Exception 
     */
    public JSONArray getAllDepartmentInfo(boolean showDelete) throws Exception {
    	JSONArray departments = new JSONArray();
    	
    	// Type 0 emits the whole tree as one root object; other types emit each top-level child as
    	// its own entry, without the root.
    	if (FSConfig.getProviderInstance().getControl().getControlType() == 0){
    		departments.put(DepartmentCacheImpl.getInstance()
    				.getRootNode().createJSONConfig()); 
    	} else {
    		DepartmentTreeNode[] depts = DepartmentCacheImpl.getInstance()
				.getRootNode().getNodes();
    		if (!ArrayUtils.isEmpty(depts)) {
    			for (int i = 0; i < depts.length; i++) {
    				departments.put(depts[i].createJSONConfig());
    			}
    		}
    	}
    	
		if (showDelete) {
			Department deletedDepartment = DepartmentCacheImpl.getInstance().getDepartment(CompanyRoleControl.getInstance().getDepartmentAllID());
			if (deletedDepartment != null) {
				departments.put(deletedDepartment.createJSONConfig());
			}
		}
    	
    	return departments;
    }
}
