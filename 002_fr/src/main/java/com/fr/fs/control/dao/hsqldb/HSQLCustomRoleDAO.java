/*
 * DAO for CustomRole records built on HSQLRoleDAO. It mirrors the company-role DAO's save, load
 * and delete operations, and adds lookup and rename by role name plus a many-to-many role-to-user
 * link handled through DAOHashSet. addUsers and removeUsers share one transactional routine: it
 * loads the role, fails if the role is missing, adds or removes each user id in the link set, then
 * commits once. The protected overrides supply custom-role privilege classes and relation mappers,
 * and cache4Sort forwards to CustomRoleCacheImpl.
 */
package com.fr.fs.control.dao.hsqldb;

import com.fr.data.dao.DAOHashSet;
import com.fr.data.dao.DataAccessObjectSession;
import com.fr.data.dao.OToMRelationFCMapper;
import com.fr.data.dao.RelationFCMapper;
import com.fr.fs.PlateFactory;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.CustomRoleDataConnectionPrivilege;
import com.fr.fs.base.entity.CustomRoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.CustomRoleESPrivilege;
import com.fr.fs.base.entity.CustomRoleEntryPrivilege;
import com.fr.fs.base.entity.CustomRoleHomePagePrivilege;
import com.fr.fs.base.entity.CustomRoleModulePrivilege;
import com.fr.fs.base.entity.CustomRoleTemplatePrivilege;
import com.fr.fs.base.entity.EntityDAOConstants;
import com.fr.fs.cache.CustomRoleCacheImpl;
import com.fr.fs.control.dao.CustomRoleDAO;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 根据主键映射对象关系来实现的DAO。
 *
 */
public class HSQLCustomRoleDAO extends HSQLRoleDAO implements CustomRoleDAO {

	/**
	 * Field name used both by updateRoleName and by findByRoleName.
	 */
	public final static String FIELD_ROLENAME = "rolename";

	/**
	 * Shared instance, created on the first getInstance call.
	 */
	private static HSQLCustomRoleDAO SC;

	public static HSQLCustomRoleDAO getInstance() {
		if (SC == null) {
			SC = new HSQLCustomRoleDAO();
		}
		return SC;
	}

	private HSQLCustomRoleDAO() {
		super();
	}

	public void save(CustomRole role) throws Exception {
		// Saved without an explicit transaction, and exceptions pass straight to the caller.
		createSession().save(role);
	}

	public boolean delete(CustomRole role) throws Exception {
		if (role == null) {
			return false;
		}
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

			// Delete and commit run in one transaction. On failure the session is rolled back and
			// the exception is rethrown, and the finally block closes the session on both paths.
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

	public CustomRole findByID(long id) throws Exception {
		return (CustomRole) createSession().load(getRoleClass(), id);
	}

	/**
	 * 通过角色ID，更新角色名字。
	 * 
	 * @param roleID
	 *            角色ID。
	 * @param rolename
	 *            角色名字。
	 * @return 是否更新成功。
	 */
	public boolean updateRoleName(long roleID, String rolename) throws Exception {
		// Only the id is checked, so a null rolename is still put into the update map.
		if (roleID < 0) {
			return false;
		}
		Map map = new HashMap();
		map.put(FIELD_ROLENAME, rolename);
		return createSession().update(getRoleClass(), roleID, map);
	}

	public List findAll() throws Exception {
		return createSession().list(getRoleClass());
	}

	/**
	 * 通过角色名字，查询角色。
	 * 
	 * @param rolename
	 *            角色名字。
	 * @return 角色。
	 */
	public CustomRole findByRoleName(String rolename) throws Exception {
		List roleList = createSession().listByFieldValue(getRoleClass(), FIELD_ROLENAME, rolename);
		// If several roles share a name, the first one listed is returned. If none match, the
		// result is null.
		if (!roleList.isEmpty()) {
			return (CustomRole) roleList.get(0);
		} else {
			return null;
		}
	}

	/**
	 * 取得角色对应的用户Set.由于关系的多对多化，此为自定角色对应一个Set.
	 */
	public Set getUserSet(long roleID, boolean highStyle) throws Exception {
		// A negative id gives null. Otherwise a DAOHashSet over the user relation for this role,
		// on a new session, is converted with toSet(highStyle).
		if (roleID < 0) {
			return null;
		}
		return new DAOHashSet(createSession(), EntityDAOConstants.CUSTOMROLECONSTANTS.RELATION_USER, CustomRole.class, new Long(roleID))
				.toSet(highStyle);
	}

	/**
	 * 添加角色对用户的映射.
	 */
	public void addUsers(long roleID, Set userIDSet) throws Exception {
		addOrRemoveUsers(roleID, userIDSet, true);
	}

	/**
	 * 撤销角色对用户的映射.
	 */
	public void removeUsers(long roleID, Set userIDSet) throws Exception {
		addOrRemoveUsers(roleID, userIDSet, false);
	}

	private void addOrRemoveUsers(long roleID, Set userIDSet, boolean addIt) throws Exception {
		// A negative id or a null set returns silently, with no error and no change.
		if (roleID < 0 || userIDSet == null) {
			return;
		}

		DataAccessObjectSession session = null;
		try {
			session = createSession();

			session.beginTransaction();

			// The role is loaded inside the same transaction, so a missing role throws before any
			// link is touched. The catch block then rolls back and rethrows.
			CustomRole role = (CustomRole) session.load(CustomRole.class, roleID);

			if (role == null) {
				throw new RuntimeException("The role don't exist!");
			}

			// The link set shares the transactional session, so every add or remove is committed
			// together. Example: with ids {4, 6} and addIt true, two links are added and there is
			// one commit.
			DAOHashSet daoHashSet = new DAOHashSet(session, EntityDAOConstants.CUSTOMROLECONSTANTS.RELATION_USER, CustomRole.class,
					new Long(roleID));

			if (addIt) {
				Iterator it = userIDSet.iterator();
				while (it.hasNext()) {
					daoHashSet.add(it.next());
				}
			} else {
				Iterator it = userIDSet.iterator();
				while (it.hasNext()) {
					daoHashSet.remove(it.next());
				}
			}
			session.commit();
		} catch (Exception e) {
			rollbackSession(session);
			throw e;
		} finally {
			closeSession(session);
		}

	}

	protected RelationFCMapper getEntryRelation() {
		// The entry relation comes from a shared constant, while the other relations are built new
		// on each call.
		return EntityDAOConstants.CUSTOMROLECONSTANTS.RELATION_ENTRY;
	}

	protected RelationFCMapper getESRelation() {
		return new OToMRelationFCMapper("ESPrivileges", CustomRoleESPrivilege.class,
				"roleid");
	}

	protected RelationFCMapper getDepAndCroleRelation() {
		return new OToMRelationFCMapper("depandcrolePrivileges", CustomRoleDepAndCRolePrivilege.class,
				"roleid");
	}

	protected RelationFCMapper getModuleRelation() {
		return new OToMRelationFCMapper("modulePrivileges", CustomRoleModulePrivilege.class,
				"roleid");
	}

	protected RelationFCMapper getHomePageRelation() {
		return new OToMRelationFCMapper("homePagePrivileges", CustomRoleHomePagePrivilege.class,
				"roleid");
	}

    protected RelationFCMapper getTemplateRelation() {
        return new OToMRelationFCMapper("templatePrivileges", CustomRoleTemplatePrivilege.class, "roleId");
    }

    protected RelationFCMapper getDataConnectionRelation() {
        return new OToMRelationFCMapper("dataConnectionPrivileges", CustomRoleDataConnectionPrivilege.class, "roleId");
    }
    
    /**
     * Plate relations for custom roles come from PlateFactory's custom variant.
     */
    protected RelationFCMapper getRelationFCMapperWithPlateName(String plateName){
        return PlateFactory.getRelationFCMapper4Custom(plateName);
    }
    
	protected Class getRoleClass() {
		return CustomRole.class;
	}

	protected Class getRoleEntryPrivilegeClass() {
		return CustomRoleEntryPrivilege.class;
	}

	protected Class getRoleESPrivilegeClass() {
		return CustomRoleESPrivilege.class;
	}

	protected Class getRoleDepAndCrolePrivilegeClass() {
		return CustomRoleDepAndCRolePrivilege.class;
	}

	protected Class getRoleModulePrivilegeClass() {
		return CustomRoleModulePrivilege.class;
	}

	protected Class getRoleHomePagePrivilegeClass() {
		return CustomRoleHomePagePrivilege.class;
	}
    
    protected Class getRoleTemplatePrivilegeClass() {
        return CustomRoleTemplatePrivilege.class;
    }
    
    protected Class getRoleDataConnectionPrivilegeClass() {
        return CustomRoleDataConnectionPrivilege.class;
    }
    
	/**
	 * The sort-refresh arguments are passed unchanged to the custom role cache.
	 */
	protected void cache4Sort(long roleId, int entryType, long deleteId, long afterId) {
		CustomRoleCacheImpl.getInstance().refreshEntryPrivileges(roleId, entryType, deleteId, afterId);
	}

}
