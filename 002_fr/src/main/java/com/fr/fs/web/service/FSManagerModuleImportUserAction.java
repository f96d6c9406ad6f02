/*
 * Imports users from a configured table data source into the local user store, creating
 * departments, posts, company roles and custom roles along the way. actionCMD checks the module
 * privilege, then either asks the client to confirm through needQuery or runs getImportUsers,
 * which reads each row with initUserFormDS and stores it with importUser2HSQL. Users reported as
 * duplicates are kept in the user cache, so a later request carrying the override parameter can
 * hand them to updateHSQLUsers, which deletes and re-adds them. Tree-shaped sources get department
 * ids from genIdFromString, whose name-to-id map is instance state that clearTables resets.
 */
package com.fr.fs.web.service;

import com.fr.base.FRContext;
import com.fr.base.TableData;
import com.fr.data.impl.RecursionDataModel;
import com.fr.data.impl.RecursionTableData;
import com.fr.file.DatasourceManager;
import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.Post;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.DepartmentCacheImpl;
import com.fr.fs.cache.UserCacheImpl;
import com.fr.fs.cache.tabledata.TableDataUser;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.DepartmentControl;
import com.fr.fs.control.PostControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.control.dao.hsqldb.HSQLDBDAOControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSManagerModuleImportUserAction extends ActionNoSessionCMD {
	
	/**
	 * Lowest id handed out by genIdFromString: the first new mark gets 10, the next 11, and so on.
	 */
	private static final long ID_FOR_FIX = 10L;
	/**
	 * Parent mark for top-level departments. genIdFromString maps this exact object to -1, which
	 * is the parent id clearTables looks up when it removes root departments.
	 */
	private String ROOT = "-1";
	/**
	 * Maps each department mark string from a tree source to its generated id, so rows that share
	 * a mark get the same id. It lives as long as this instance and is emptied only by
	 * clearTables.
	 */
	private Map<String, Long> deparIdMap = new HashMap<String, Long>();
	
	@Override
	public String getCMD() {
		return "importUser";
	}
	
	
	/**
	 * 查询是否将表中的数据导入HSQL
	 * @param request	ServletRequest
	 * @param tableData TableData
	 * @param params	参数
	 * @param result    返回结果
	 * @return boolean	是不是需要查询
	 */
	private boolean needQuery(HttpServletRequest request, TableData tableData, JSONObject params, JSONObject result) throws Exception {
		// clearall is optional. If it is absent, or holds any value other than "true"
		// (case-insensitive), clearFlag stays false.
		String clearParam = WebUtils.getHTTPRequestParameter(request, "clearall");
		boolean clearFlag = false;
		if(clearParam != null) {
			clearFlag = Boolean.valueOf(clearParam);
		}
		
		
     	// Returns true only when the client must confirm first, because changed password
     	// encryption or a tree source would wipe the existing users. With clearall=true the wipe
     	// happens here and false is returned, so the import goes ahead. A plain table with
     	// unchanged encryption needs no question.
     	if(isEncryptChanged(params)) {
     		if(clearFlag) {
     			clearTables();
     			// The stored users are removed before the new encryption settings are applied and
     			// written to the configuration.
     			HSQLDBDAOControl.getInstance().parseJSON(params);
     			FRContext.getCurrentEnv().writeResource(FSConfig.getProviderInstance());
     		} else {
     			// The localized prompt under "query" tells the client to resend with clearall;
     			// nothing is imported on this request.
     			result.put("query", Inter.getLocText("FS-Admin-Modify_Secret_Will_Remove_User", WebUtils.getLocale(request)));
     			return true;
     		}
     	} else if(tableData instanceof RecursionTableData) {
     		if(clearFlag) {
     			clearTables();
     		} else {
     			result.put("query", Inter.getLocText("FS-Admin-Use_Tree_Will_Remove_User", WebUtils.getLocale(request)));
     			return true;
     		}
     	} else {
     		return false;
     	}
     	
     	return false;

	}
	
	/**
	 * 密码加密方式是否是改变了
	 * @param params 参数
	 * @return boolean
	 */
	private boolean isEncryptChanged(JSONObject params) throws Exception {
		// Missing keys default to -1 and an empty string.
		int newEncrypt = params.optInt("encrypt", -1);
		String newMyencrypt = params.optString("myencrypt", "");
		//取出旧的加密方式
		JSONObject oldPv = HSQLDBDAOControl.getInstance().getPv().toJSONObject();
		// myencrypt only matters when both sides use encrypt value 1: old 1/"a" against new 1/"b"
		// counts as changed, while old 0 against new 0 never looks at it. Any difference in the
		// number counts as changed, including a request without it (-1) against a stored 0.
		if(newEncrypt == oldPv.getInt("encrypt")) {
			if(newEncrypt == 1) {
				return !ComparatorUtils.equals(newMyencrypt, oldPv.getString("myencrypt"));
			} else {
				return false;
			}
		} else {
			return true;
		}
	}
	/**
	 * 执行导入HSQL
	 * @param params 参数
	 * @param tableData TableData
	 * @return List 用户名重复的用户
	 */
	private List getImportUsers(JSONObject params, TableData tableData) throws Exception {
		// Collects rows whose import reported failure; actionCMD caches this list for a later
		// override request.
		List<TableDataUser> duplicatedUsers = new ArrayList<TableDataUser>();
		
		//如果接收的json没有dsName，表明没有指定数据链接，直接返回
		if(!params.has("dsName")) {
			return duplicatedUsers;
		}
		
		//创建模型
		DataModel dm = tableData.createDataModel(Calculator.createCalculator());
		
		//从json中找到所有用到的列
		int nameColumn = params.optInt("userName", -1);
		// Each value is a column index taken from the request; -1 marks an optional field that was
		// not mapped.
		int psdColumn = params.optInt("password", -1);
		int realNameColumn = params.optInt("name", -1);
		int emailColumn = params.optInt("email", -1);
		int mobileColumn = params.optInt("mobile", -1);
		
		// Department and post are imported only when both of these columns are mapped.
		int departmentColumn = params.optInt("department", -1);
		int postColumn = params.optInt("post", -1);
		
		int roleColumn = params.optInt("role", -1);
		
		int rowCount = dm.getRowCount();
		for(int i = 0; i < rowCount; i++) {
			//从数据库中读取用户信息
			TableDataUser tdUser = initUserFormDS(dm, i, nameColumn, psdColumn, realNameColumn, emailColumn, mobileColumn);
			
			// Rows with an empty user name yield null and are skipped entirely, including their
			// department and role.
			if(tdUser == null) {
				continue;
			}
			
			//获取部门
			Department department = null;
			Post post = null;
			
			// Both columns must be mapped and both cells non-empty; otherwise the user is imported
			// without a department or post.
			if(departmentColumn > -1 && postColumn > -1) {
				//列1：部门名   列2：职务名
				Object m1 = dm.getValueAt(i, departmentColumn);
				Object m2 = dm.getValueAt(i, postColumn);
				
				String departmentStr = m1 != null ? m1.toString() : "";
				String postStr = m2 != null ? m2.toString() : "";

				if(StringUtils.isNotEmpty(departmentStr) && StringUtils.isNotEmpty(postStr)){
					//一个用户只有一个部门
					department = new Department(departmentStr, "", -1L);
					
					//如果数据来源是个树形的数据库
					if(tableData instanceof RecursionTableData) {
						// For tree sources the department gets a generated id and parent id before
						// it is stored, so the row's mark and parent mark decide its place in the
						// hierarchy.
						generateRecursionDepartment(department, (RecursionTableData)tableData, (RecursionDataModel)dm, i);
					}
					
					//插入数据库
					DepartmentControl.getInstance().addDepartment(department); 
					
					post = new Post(postStr, "");
					
					// 因为同名的原因，可能插入职务失败
					if(!PostControl.getInstance().addPost(post)) {
						// If a post with that name already exists, the stored post is used, so its
						// id is valid for the company role.
						post = PostControl.getInstance().getPostByName(postStr);
					}
					
					// The raw names are kept on the row so that importDuplicatedUser2HSQL can
					// rebuild the department and post later without the data model.
					tdUser.setPostValue(postStr);
					tdUser.setDepartmentValue(departmentStr);
				}

			}
			
			//获取角色
			if(roleColumn > -1) {
				Object m3 = dm.getValueAt(i, roleColumn);
				String roleStr = m3 != null ? m3.toString() : "";

				if(StringUtils.isNotEmpty(roleStr)) {
					// Only a non-empty role name is recorded; importUser2HSQL creates or reuses a
					// custom role with this name.
					tdUser.setRoleValue(roleStr);
				}
			}
			
			//直接新建用户
			if(!importUser2HSQL(tdUser, department, post)){
				//命名有问题
				duplicatedUsers.add(tdUser);
			}
		}
		
		return duplicatedUsers;
	}
	
	/**
	 * Returns null when the name cell is null or empty. Null cells elsewhere become empty strings,
	 * and optional fields are set only if their column is mapped. The row index i is passed into
	 * the TableDataUser.
	 */
	private TableDataUser initUserFormDS(DataModel dm, int i, int nameColumn, int psdColumn, int realNameColumn, int emailColumn, int mobileColumn) throws TableDataException {
		Object m = dm.getValueAt(i, nameColumn);
		
		String username = m != null ? m.toString() : "";
		
		if(StringUtils.isEmpty(username)) {
			return null;
		}
		
		m = dm.getValueAt(i, psdColumn);
		String password = m != null ? m.toString() : "";
		
		TableDataUser tdUser = new TableDataUser(i, username, password);
		
		if(realNameColumn > -1) {
			m = dm.getValueAt(i, realNameColumn);
			String name = m != null ? m.toString() : "";
			tdUser.setName(name);
		}
		
		if(emailColumn > -1) {
			m = dm.getValueAt(i, emailColumn);
			String email = m != null ? m.toString() : "";
			tdUser.setEmail(email);
		}
		
		if(mobileColumn > -1) {
			m = dm.getValueAt(i, mobileColumn);
			String mobile = m != null ? m.toString() : "";
			tdUser.setMobile(mobile);
		}
		
		return tdUser;
	}
	
	private boolean importUser2HSQL(TableDataUser tdUser, Department department, Post post) throws Exception {
		// If addUser fails, the id is taken from the existing user with the same name, so the
		// links made below attach to that user.
		User user = tdUser.getUser();
		
		//添加失败表示数据库中已存在该名字的用户，改用已有用户的id
		if(!UserControl.getInstance().addUser(user)) {
			user.setId(UserControl.getInstance().getUser(tdUser.getUserName()));
		}
		
		// A company role for the department and post pair is added first. Linking the user may
		// throw; that failure is ignored, so the row still counts as imported.
		if(department != null && post != null) {
			//建立用户与部门、职务的关系
			CompanyRole cr = new CompanyRole(post.getId(), department.getId(), null);
			CompanyRoleControl.getInstance().addCompanyRole(cr);
			
			//如果产生的用户重名，可能会关联用户，这样在该用户未删除前,关联关系一直会出错
			try{
				UserControl.getInstance().addDepartmentAndPost2User(user.getId(), department.getId(), post.getId());
			}catch(Exception e){
				//关联失败时直接忽略
			}
		}

		//角色
		String roleValue = tdUser.getRoleValue();
		if(StringUtils.isNotEmpty(roleValue)) {
			// An unknown role name creates a new custom role, and the user is added only if that
			// creation succeeds; an existing role gets the user directly. Errors are caught so
			// that one row's role cannot abort the whole import.
			CustomRole customRole = CustomRoleControl.getInstance().findByCustomRoleName(roleValue);
			
			try{
				if(customRole == null) {
					CustomRole newCR = new CustomRole(roleValue, "");
					
					if(CustomRoleControl.getInstance().addCustomRole(newCR)) {
						CustomRoleControl.getInstance().addUsers(newCR.getId(), new long[] {user.getId()});
					}
				} else {
					CustomRoleControl.getInstance().addUsers(customRole.getId(), new long[] {user.getId()});
				}
			}catch(Exception e){
				//如果用户关联的角色不同，可能会出错，这里捕捉异常，直接吞掉
			}
			
		}
		
		return true;
	}
	
	//处理树形数据
	private void generateRecursionDepartment(Department department, RecursionTableData rtd, RecursionDataModel rtdm, int row) throws Exception {
		// Mark and parent mark come from the columns configured on the recursion table data.
		// Without a parent-mark column, the model's getParentValue supplies the parent; a null
		// cell or an empty string becomes ROOT.
		int markColumn = rtd.getMarkFieldIndex();
		int parentMarkColumn = rtd.getParentmarkFieldIndex();
		
		String markStr = rtdm.getValueAt(row, markColumn).toString();
		String parentMarkStr = parentMarkColumn < 0 ? rtdm.getParentValue(row) : (rtdm.getValueAt(row, parentMarkColumn) == null ? 
							ROOT : rtdm.getValueAt(row, parentMarkColumn).toString());
		
		parentMarkStr = StringUtils.isEmpty(parentMarkStr) ? ROOT : parentMarkStr;
		
		// Both marks go through the shared id map, so a parent that appears as a mark on another
		// row gets the same id. With an empty map, mark "A" with no parent gets id 10 and pid -1;
		// a later row with mark "B" and parent "A" gets 11 and pid 10.
		department.setId(genIdFromString(markStr));
		department.setPid(genIdFromString(parentMarkStr));
	}
	
	private long genIdFromString(String str) {
		// Only the ROOT field object itself short-circuits to -1; every other string is looked up
		// in the map.
		if(str == ROOT) {
			return -1L;
		}
		
		Long i = deparIdMap.get(str);
		
		if(i == null) {
			// A new id starts at 10 plus the map size and is raised past any id already in use.
			// With ids {10, 11} stored, the next mark gets 12.
			long initI = ID_FOR_FIX + deparIdMap.size();
			
			while(deparIdMap.containsValue(new Long(initI))) {
				initI++;
			}
			
			deparIdMap.put(str, new Long(initI));
			return initI;
		}
		
		return i;
	}
	
	//将重名的用户信息拼接
	private String getDuplicatedInfo(List<TableDataUser> duplicatedUsers) {
		// Returns an empty string when there are no duplicates. Otherwise it builds the localized
		// heading, at most three names joined by the localized comma, then "...(" with the
		// localized total label, the full count and a unit. Five duplicates show the first three
		// names and the count 5; the suffix is added even when all names fit.
		StringBuilder sb = new StringBuilder();
		
		if(duplicatedUsers.isEmpty()) {
			return sb.toString();
		}
		
		sb.append(Inter.getLocText("FS-User-Duplicated_Username"));
		
		int len = duplicatedUsers.size() > 3 ? 3 :duplicatedUsers.size();
		for(int i = 0; i < len; i++) {
			sb.append(duplicatedUsers.get(i).getUserName());
			if(i != len - 1) {
				sb.append(Inter.getLocText("FS-Frame-Simple_Comma"));
			}
		}
		
		sb.append("...(").append(Inter.getLocText("FS-Generic-Page_Total"));
		sb.append(duplicatedUsers.size());
		sb.append(Inter.getLocText("FS-Generic-Simple_Ge"));
		sb.append(")");
		
		return sb.toString();
	}
	
	/**
	 * Works on the list cached by an earlier import: the user with each entry's id is deleted and
	 * then imported again, so the row's data replaces the stored user.
	 */
	private boolean updateHSQLUsers(List<TableDataUser> users) throws Exception {
		boolean success = true;
		//先删除原来的重名用户，再添加
		for(TableDataUser tu : users) {
			UserControl.getInstance().deleteUser(tu.getId());
			importDuplicatedUser2HSQL(tu);
		}
		return success;
	}
	
	//单独写一段代码，否则会导致主流程显得乱
	private boolean importDuplicatedUser2HSQL(TableDataUser tdUser) throws Exception {
		//先建立部门post
		String department = tdUser.getDepartmentValue();
		
		Department dpt = null;
		Post post = null;
		
		// Department and post are rebuilt only when a department name was kept. The department
		// keeps the -1L given to its constructor, because no generated ids are applied on this
		// path.
		if(StringUtils.isNotEmpty(department)) {
			post = new Post(tdUser.getPostValue(), "");
			
			//一个用户只有一个部门
			dpt = new Department(department, "", -1L);
			DepartmentControl.getInstance().addDepartment(dpt); 
			
			// 因为同名的原因，可能插入职务失败
			if(!PostControl.getInstance().addPost(post)) {
				post = PostControl.getInstance().getPostByName(post.getPostname());
			}
		}
		
		return importUser2HSQL(tdUser, dpt, post);
	}
	
	
	/**
	 * 清除所有的表
	 * @throws Exception
	 */
	private void clearTables() throws Exception {
		// Removes all users found, then the departments whose parent id is -1, the posts from
		// getAllPost(false) and all custom roles; null lists are skipped. It then resets the id
		// map, so the next tree import starts numbering at 10 again.
		List l = UserControl.getInstance().findAllUserWithoutSort();
		if(null != l) {
			int size = l.size();
			for(int i = 0; i < size; i++) {
				User d = (User)l.get(i);
				UserControl.getInstance().deleteUser(d.getId());
			}	
		}
		
		//如果用户是从树形表中导入了，直接删除根结点
		Long[] dids = DepartmentControl.getInstance().getDpidsByPid(-1L);
		if(null != dids) {
			int size = dids.length;
			
			for(int i = 0; i < size; i++) {
				DepartmentControl.getInstance().deleteDepartment(dids[i]);
			}
		}
		
		List postList = PostControl.getInstance().getAllPost(false);
		if(null != postList) {
			int size = postList.size();
			for(int i = 0; i < size; i++) {
				Post p = (Post)postList.get(i);
				PostControl.getInstance().deletePost(p.getId());
			}
		}
		
		List customRoleList = CustomRoleControl.getInstance().getAllCustomRole();
		if(null != customRoleList) {
			int size = customRoleList.size();
			for(int i = 0; i < size; i++) {
				CustomRole cr = (CustomRole)customRoleList.get(i);
				CustomRoleControl.getInstance().deleteCustomRole(cr.getId());
			}
		}
		
		deparIdMap.clear();
	}
	
	/**
	 * 如果导入的时候当前用户名与表里的重名，将表里的用户覆盖,
	 * @param request    请求
	 * @param response	 响应
	 * @throws Exception
	 */
	@Override
	public void actionCMD(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Module privilege 3 is required; without it NoPrivilegeException is thrown before
		// anything is written to the response.
		long currentUID = ServiceUtils.getCurrentUserID(request);
		//判断权限
        if (!UserControl.getInstance().hasModulePrivilege(currentUID, 3L) ){
            throw new NoPrivilegeException();
        }

        String res = WebUtils.getHTTPRequestParameter(request, "res");
        String override = WebUtils.getHTTPRequestParameter(request, "override");
        
        
        PrintWriter printWriter = WebUtils.createPrintWriter(response);
		JSONObject resultJSON = new JSONObject();
		
		//override有传参过来，说明用户选择了覆盖重名用户数据，反回覆盖的JSON
		if(override != null) {
			// This path reuses the duplicates cached by an earlier import request, so it must
			// follow one; res is not read here.
			resultJSON.put("success", updateHSQLUsers(UserCacheImpl.getInstance().getDuplicatedUsers()));
		} else {
			//szResult为提示信息
			JSONObject resultObj = new JSONObject(res);
			String szResult = null;
			boolean hasDuplicated = false;
			
			String dsName = resultObj.optString("dsName", "");
			
			// The data source is looked up by the dsName inside res; an unknown name is answered
			// with an error and nothing is imported.
			TableData tableData = DatasourceManager.getProviderInstance().getTableData(dsName);
			
			if(tableData != null) {
				//如果需要查询话，直接返回，不继续执行下面的导入
				if(!needQuery(request, tableData, resultObj, resultJSON)) {
					
					// The import runs only when needQuery raised no question; otherwise the
					// response carries just the query text.
					List<TableDataUser> users = getImportUsers(resultObj, tableData);
					
					//更新部门缓存
					DepartmentCacheImpl.getInstance().reInit();
					
					//返回重名的用户
					if(!users.isEmpty()) {
						hasDuplicated = true;
						// Duplicates are cached for the follow-up override request, and a short
						// summary is sent back under warnings.
						UserCacheImpl.getInstance().setDuplicatedUsers(users);
						szResult = getDuplicatedInfo(users);
					}
					
					resultJSON.put("hasDuplicated", hasDuplicated).
						       put("warnings", szResult);
				}
			} else {
				resultJSON.put("error", Inter.getLocText("FS-Admin-Can_not_find_Data_Connection", 
						WebUtils.getLocale(request)));
			}
		}
		
		// The response is one JSON object holding success, query, hasDuplicated with warnings, or
		// error, depending on the path taken.
		printWriter.write(resultJSON.toString());
		
		printWriter.flush();
		printWriter.close();
	}
}
