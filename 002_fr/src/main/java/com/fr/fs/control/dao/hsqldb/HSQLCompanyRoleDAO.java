/*
 * DAO for CompanyRole records built on HSQLRoleDAO. It offers save, load, delete, update and find
 * operations through DataAccessObjectSession. Its protected overrides supply the company-specific
 * privilege classes and one-to-many relation mappers, each linking a privileges property to a
 * privilege class through a role-id column. deleteByID runs in an explicit transaction with
 * rollback and close, while the other operations call createSession directly. cache4Sort forwards
 * entry-privilege reordering to CompanyRoleCacheImpl.
 */
package com.fr.fs.control.dao.hsqldb;

import com.fr.data.dao.DataAccessObjectSession;
import com.fr.data.dao.OToMRelationFCMapper;
import com.fr.data.dao.RelationFCMapper;
import com.fr.fs.PlateFactory;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CompanyRoleDataConnectionPrivilege;
import com.fr.fs.base.entity.CompanyRoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.CompanyRoleESPrivilege;
import com.fr.fs.base.entity.CompanyRoleEntryPrivilege;
import com.fr.fs.base.entity.CompanyRoleHomePagePrivilege;
import com.fr.fs.base.entity.CompanyRoleModulePrivilege;
import com.fr.fs.base.entity.CompanyRoleTemplatePrivilege;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.Post;
import com.fr.fs.cache.CompanyRoleCacheImpl;
import com.fr.fs.control.dao.CompanyRoleDAO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 根据主键映射对象关系来实现的DAO。
 *
 */
public class HSQLCompanyRoleDAO extends HSQLRoleDAO implements CompanyRoleDAO {

	/**
	 * Shared instance, created on the first getInstance call.
	 */
	private static HSQLCompanyRoleDAO SC;

	public static HSQLCompanyRoleDAO getInstance() {
		if (SC == null) {
			SC = new HSQLCompanyRoleDAO();
		}
		return SC;
	}

	/**
	 * The constructor is private, so instances come only from getInstance.
	 */
	private HSQLCompanyRoleDAO() {
		super();
	}

	public void save(CompanyRole role) throws Exception {
		// The save is not wrapped in a transaction, and any exception passes straight to the
		// caller.
		DataAccessObjectSession session = createSession();
		session.save(role);
	}

	public boolean delete(CompanyRole role) throws Exception {
		if (role == null) {
			return false;
		}
		// Delegating to deleteByID means a null role returns false instead of throwing.
		return deleteByID(role.getId());
	}

	public boolean deleteByID(long id) throws Exception {
		// Negative ids return false without opening a session.
		if (id < 0) {
			return false;
		}
		DataAccessObjectSession session = null;
		try {
			session = createSession();

			// Delete and commit run in one transaction. On any exception the session is rolled
			// back and the exception is rethrown, and the finally block closes the session on both
			// paths. session can still be null there if createSession threw.
			session.beginTransaction();
			boolean result = session.deleteByPrimaryKey(getRoleClass(), id);
			session.commit();
			return result;
		} catch (Exception e) {
			rollbackSession(session);
			throw e;
		} finally {
			closeSession(session);
		}
	}

	/**
	 * 根据POSTID和DEPARTMENTID，来更新角色.
	 */
	public boolean update(long id, Department department, Post post) throws Exception {
		// A negative id or a missing department or post returns false without any update.
		if (id < 0 || department == null || post == null) {
			return false;
		}
		Map map = new HashMap();
		map.put("postId", post.getId());
		map.put("departmentId", department.getId());
		// Only the postId and departmentId fields listed in the map are written, for the role with
		// this id.
		return createSession().update(CompanyRole.class, id, map);
	}

	public CompanyRole findByID(long id) throws Exception {
		return (CompanyRole) createSession().load(getRoleClass(), id);
	}

	public List findAll() throws Exception {
		return createSession().list(getRoleClass());
	}

	/**
	 * 根据岗位名，切换到相应岗位的角色列表.
	 * 
	 * @param post
	 *            岗位。
	 * @return 相关岗位的角色列表。
	 */
	public List findByPost(Post post) throws Exception {
		if (post == null) {
			return null;
		}
		return createSession().listByFieldValue(getRoleClass(), "postId", post);
	}

	public List findByDepartment(Long departmentID) throws Exception {
		if (departmentID == null) {
			return null;
		}
        return createSession().listByFieldValue(getRoleClass(), "departmentId", departmentID);
    }

	/**
	 * 根据岗位和部门信息，查询对应的角色列表 重载的查询，支持根据岗位和多个部门来进行查询.
	 * 
	 * @param postID
	 *            岗位ID。
	 * @param departmentIDs
	 *            部门ID列表。
	 * @return 符合岗位和部门的角色列表。
	 */
	public List findByPostAndDepartment(Long postID, Long[] departmentIDs) throws Exception {
		// Null arguments give null rather than an empty list.
		if (postID == null || departmentIDs == null) {
			return null;
		}

		// The single post id is wrapped in an array so that both conditions take the array form
		// listByFieldValues4MVFilter receives. Example: postID 3 with departments 7 and 9 gives
		// postId [3] and departmentId [7, 9].
		Long[] PK = new Long[1];
		PK[0] = postID;

		Map searchCondition = new HashMap();
		searchCondition.put("postId", PK);
		searchCondition.put("departmentId", departmentIDs);

		return createSession().listByFieldValues4MVFilter(getRoleClass(), searchCondition);
	}

	protected RelationFCMapper getEntryRelation() {
		return new OToMRelationFCMapper("entryPrivileges", CompanyRoleEntryPrivilege.class, "roleid");
	}

	protected RelationFCMapper getESRelation() {
		return new OToMRelationFCMapper("ESPrivileges", CompanyRoleESPrivilege.class, "roleid");
	}

	protected RelationFCMapper getDepAndCroleRelation() {
		return new OToMRelationFCMapper("depandcrolePrivileges", CompanyRoleDepAndCRolePrivilege.class,
				"roleid");
	}

	protected RelationFCMapper getModuleRelation() {
		return new OToMRelationFCMapper("modulePrivileges", CompanyRoleModulePrivilege.class, "roleid");
	}

	protected RelationFCMapper getHomePageRelation() {
		return new OToMRelationFCMapper("homePagePrivileges", CompanyRoleHomePagePrivilege.class,
				"roleid");
	}
    
    protected RelationFCMapper getTemplateRelation() {
        return new OToMRelationFCMapper("templatePrivileges", CompanyRoleTemplatePrivilege.class, "roleId");
    }

    protected RelationFCMapper getDataConnectionRelation() {
        return new OToMRelationFCMapper("dataConnectionPrivileges", CompanyRoleDataConnectionPrivilege.class, "roleId");
    }
    
    /**
     * Plate relations for company roles come from PlateFactory's company variant.
     */
    protected RelationFCMapper getRelationFCMapperWithPlateName(String plateName){
        return PlateFactory.getRelationFCMapper4Company(plateName);
    }

	protected Class getRoleClass() {
		return CompanyRole.class;
	}

	protected Class getRoleEntryPrivilegeClass() {
		return CompanyRoleEntryPrivilege.class;
	}

	protected Class getRoleESPrivilegeClass() {
		return CompanyRoleESPrivilege.class;
	}

	protected Class getRoleDepAndCrolePrivilegeClass() {
		return CompanyRoleDepAndCRolePrivilege.class;
	}

	protected Class getRoleModulePrivilegeClass() {
		return CompanyRoleModulePrivilege.class;
	}

	protected Class getRoleHomePagePrivilegeClass() {
		return CompanyRoleHomePagePrivilege.class;
	}

    protected Class getRoleTemplatePrivilegeClass() {
        return CompanyRoleTemplatePrivilege.class;
    }

    protected Class getRoleDataConnectionPrivilegeClass() {
        return CompanyRoleDataConnectionPrivilege.class;
    }
    
	/**
	 * The sort-refresh arguments are passed unchanged to the company role cache.
	 */
	protected void cache4Sort(long roleId, int entryType, long deleteId, long afterId) {
		CompanyRoleCacheImpl.getInstance().refreshEntryPrivileges(roleId, entryType, deleteId, afterId);
	}

}
