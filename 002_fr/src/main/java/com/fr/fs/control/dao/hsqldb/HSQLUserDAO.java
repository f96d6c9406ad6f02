/*
 * Stores users and their links to custom roles and jobs (user–post relations) through data-access
 * sessions. Plain reads and single updates each open a session and call it once. Deletes and
 * relation changes open a transaction, roll it back on any exception, rethrow the exception, and
 * close the session in finally. Login lookup finds the user by name and then asks the validator
 * held by HSQLDBDAOControl to compare the passwords.
 */
package com.fr.fs.control.dao.hsqldb;

import com.fr.data.dao.DAOHashSet;
import com.fr.data.dao.DataAccessObjectSession;
import com.fr.data.dao.RelationFCMapper;
import com.fr.data.dao.RelationObject;
import com.fr.data.dao.SortInfo;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.EntityDAOConstants;
import com.fr.fs.base.entity.Post;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.dao.UserDAO;
import com.fr.fs.dao.PlatformDataAccessObject;
import com.fr.privilege.providers.dao.PasswordValidator;
import com.fr.stable.StringUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *
 * 用户管理,用户与其他实体的对应关系。
 *
 */
public class HSQLUserDAO extends PlatformDataAccessObject implements UserDAO {

	private static final HSQLUserDAO SC = new HSQLUserDAO();


	/**
	 * Column keys for the field-to-value maps passed to session.update; they must match the User
	 * entity's field names.
	 */
	private static final String FIELD_USERNAME = "username";
	private static final String FIELD_PASSWORD = "password";
	private static final String FIELD_REALNAME = "realname";
	private static final String FIELD_MALE = "male";
	private static final String FIELD_BIRTHDAY = "birthday";
	private static final String FIELD_MOBILE = "mobile";
	private static final String FIELD_EMAIL = "email";

	public static HSQLUserDAO getInstance() {
		return SC;
	}

	private HSQLUserDAO() {

	}

	public void save(User user) throws Exception {
		DataAccessObjectSession sc = createSession();
		sc.save(user);
	}

	public boolean delete(User user) throws Exception {

		if (user == null) {
			return false;
		}

		return deleteByID(user.getId());
	}

	/**
	 * Negative ids return false without touching the database. Foreign key checks are switched off
	 * inside the transaction so the user row can be deleted while relation rows still point at it.
	 * They are switched back on in finally before the session closes, on success and on failure
	 * alike.
	 */
	public boolean deleteByID(long id) throws Exception {

		if (id < 0) {
			return false;
		}

		DataAccessObjectSession sc = null;

		try {
            sc = createSession();

            sc.beginTransaction();
            sc.setForeignKeyChecks(0);
            boolean b = sc.deleteByPrimaryKey(User.class, id);
            sc.commit();

            return b;
        } catch (Exception e) {
            rollbackSession(sc);
            throw e;
        } finally {
        	if (sc != null) {
        		sc.setForeignKeyChecks(1);
        	}
            closeSession(sc);
        }
	}

	public User findByID(long id) throws Exception {
		DataAccessObjectSession sc = createSession();

		return (User) sc.load(User.class, id);
	}

	public List findAll() throws Exception {
		DataAccessObjectSession sc = createSession();

		List l = sc.list(User.class);

		return l;
	}

	/**
	 * Same as findAll, but the session sorts the list by the username field.
	 */
	public List findAllSortByUserName() throws Exception {
		SortInfo sGroup = new SortInfo();
		sGroup.addSortInfo(FIELD_USERNAME, true);

		DataAccessObjectSession sc = createSession();

		List l = sc.list(User.class, sGroup);

		return l;
	}

	/**
	 * A blank password is left out of the map, so the stored password is kept. For example,
	 * passing "  " changes only the name fields. Username and real name are always written, even
	 * when null.
	 */
	public boolean update(long userId, String userName, String password, String realName) throws Exception {

		if (userId < 0) {
			return false;
		}

		Map fvMap = new HashMap();

		fvMap.put(FIELD_USERNAME, userName);
		if (StringUtils.isNotBlank(password)) {
			fvMap.put(FIELD_PASSWORD, password);
		}
		fvMap.put(FIELD_REALNAME, realName);

		DataAccessObjectSession sc = createSession();

		boolean result = sc.update(User.class, userId, fvMap);

		return result;
	}

	/**
	 * Writes all four profile fields as given, including nulls. The gender flag is boxed to a
	 * Boolean for the map.
	 */
	public boolean update(long userId, boolean male, Date birthday,
			String mobile, String email) throws Exception {

		Map fvMap = new HashMap();
		fvMap.put(FIELD_MALE, male ? Boolean.TRUE : Boolean.FALSE);
		fvMap.put(FIELD_BIRTHDAY, birthday);
		fvMap.put(FIELD_MOBILE, mobile);
		fvMap.put(FIELD_EMAIL, email);

		DataAccessObjectSession sc = createSession();

		boolean result = sc.update(User.class, userId, fvMap);

		return result;
	}

	/**
	 * Follows the same rule as the three-field update: a blank password keeps the stored one.
	 * Mobile and email are always overwritten.
	 */
	public boolean update(long ID, String username, String password,
			String realname, String mobile, String email) throws Exception {

		if (ID < 0) {
			return false;
		}

		Map fvMap = new HashMap();

		fvMap.put(FIELD_USERNAME, username);
		if (StringUtils.isNotBlank(password)) {
			fvMap.put(FIELD_PASSWORD, password);
		}
		fvMap.put(FIELD_REALNAME, realname);
		fvMap.put(FIELD_MOBILE, mobile);
		fvMap.put(FIELD_EMAIL, email);

		DataAccessObjectSession sc = createSession();

		boolean result = sc.update(User.class, ID, fvMap);

		return result;
	}

	/**
	 * Unlike the other updates, the value is written as given, even when blank.
	 */
	public boolean updatePassword(long id, String newPassword) throws Exception {

		if (id < 0) {
			return false;
		}

		Map fvMap = new HashMap();

		fvMap.put(FIELD_PASSWORD, newPassword);

		DataAccessObjectSession sc = createSession();

		boolean result = sc.update(User.class, id, fvMap);

		return result;
	}

	/**
	 * Returns the first user whose username matches, or null when none does.
	 */
	public User findByUserName(String userName) throws Exception {

		DataAccessObjectSession sc = createSession();

		List list = sc.listByFieldValue(User.class, FIELD_USERNAME, userName);

		if (!list.isEmpty()) {
			return (User) list.get(0);
		}

		return null;
	}


	/**
	 * Only the username is used in the query; the password is checked afterwards by the configured
	 * validator against the stored value. Null is returned when no user has that name or the check
	 * fails.
	 */
	public User findByUserNameAndPassWord(String userName, String password) throws Exception {

		Map map = new HashMap();
		map.put(FIELD_USERNAME, userName);

		DataAccessObjectSession sc = createSession();

		List list = sc.listByFieldValues(User.class, map);

		if (!list.isEmpty()) {
			User user = (User) list.get(0);
            PasswordValidator pv = HSQLDBDAOControl.getInstance().getPv();

            String name = userName;
            // Validators that ignore the username get an empty name, so the check depends only on
            // the two passwords.
            if (pv.shouldIgnoreUsername()) {
                name = "";
            }

            if (pv.validatePassword(user.getPassword(), password, name)) {
                return user;
            } else {
                return null;
            }
        }


		return null;
	}

	public Set getSRoleSet(long userId) throws Exception {
		return getSet(userId, EntityDAOConstants.USER.RELATION_ROLE);
	}

	public Set getJobSet(long userId) throws Exception {
		return getSet(userId, EntityDAOConstants.USER.RELATION_JOB);
	}

	/**
	 * When an id equals the "all" id from CompanyRoleControl, that key is left out and the filter
	 * is dropped. If both ids are "all", the map is empty and every job relation is read. Each
	 * relation row contributes its User value, and the set merges duplicates.
	 */
	public Set getUserSet(long departmentID, long postID) throws Exception {
		/**
		 * 考虑到有可能岗位和 部门都没有, 应该允许这样的场合.
		 */
		if (departmentID < 0 || postID < 0) {
			return null;
		}

		Map map = new HashMap();
		if (departmentID != CompanyRoleControl.getInstance().getDepartmentAllID()) {
			map.put("Department", new Long(departmentID));
		}
		if (postID != CompanyRoleControl.getInstance().getPostAllID()) {
			map.put(Post.class.getSimpleName(), new Long(postID));
		}

		DataAccessObjectSession dao = createSession();
		List list = dao.getRelationByMap(User.class, EntityDAOConstants.USER.RELATION_JOB, map);

		Iterator iterator = list.iterator();

		Set set = new HashSet();

		while (iterator.hasNext()) {
			RelationObject ro = (RelationObject) iterator.next();
			set.add(ro.getValue(User.class));
		}

		return set;
	}
        
	/**
	 * A negative id gives null rather than an empty set. Otherwise the relation rows for this user
	 * and mapper are read into a DAOHashSet and copied into a plain set.
	 */
	private Set getSet(long userId, RelationFCMapper mapper) throws Exception {

		if (userId < 0) {
			return null;
		}

		DataAccessObjectSession dao = createSession();
		Set set = new DAOHashSet(dao, mapper, User.class, new Long(userId))
				.toSet();

		return set;
	}

	public boolean addJob(long userID, RelationObject ro) throws Exception {
		return addOrRemove(userID, EntityDAOConstants.USER.RELATION_JOB, ro, true);
	}

	public boolean removeJob(long userId, RelationObject ro) throws Exception {
		return addOrRemove(userId, EntityDAOConstants.USER.RELATION_JOB, ro, false);
	}

	/**
	 * The argument is used as the job relation's key. The result is -1 for a negative id, a
	 * missing relation or a failed removal. Otherwise it is the User value of the removed
	 * relation, read from the copy fetched before the removal.
	 */
	public long removeJob(long userId) throws Exception {

		if (userId < 0) {
			return -1;
		}

		boolean result = false;
		DataAccessObjectSession sc = null;
		RelationObject ro = null;

		try {
			sc = createSession();

			sc.beginTransaction();

			ro = sc.getRelation(User.class, EntityDAOConstants.USER.RELATION_JOB, userId);
			if (ro != null) {
				result = sc.removeRelation(User.class, EntityDAOConstants.USER.RELATION_JOB, userId);
			}

			sc.commit();
		} catch (Exception e) {
			rollbackSession(sc);
			throw e;
		} finally {
			closeSession(sc);
		}

		if (!result) {
			return -1;
		}

		return ((Long) ro.getValue(User.class)).longValue();
	}

	/**
	 * Repoints the job relation to the given user and post. The returned object is the relation as
	 * it was loaded before the update, and null means the id was negative, no relation exists, or
	 * the update reported false. The transaction commits in every case that does not throw.
	 */
	public RelationObject updateJob(long jobID, long userID, long postID)
			throws Exception {

		if (jobID < 0) {
			return null;
		}

		boolean result = false;
		DataAccessObjectSession sc = null;

		try {
			sc = createSession();

			sc.beginTransaction();

			RelationObject ro = sc.getRelation(User.class, EntityDAOConstants.USER.RELATION_JOB, jobID);

			if (ro != null) {
				Map newRM = new HashMap();
				newRM.put(User.class, new Long(userID));
				newRM.put(Post.class, new Long(postID));

				result = sc.updateRelation(User.class, EntityDAOConstants.USER.RELATION_JOB, jobID, newRM);

			}

			sc.commit();

			if (!result) {
				return null;
			}

			return ro;
		} catch (Exception e) {
			rollbackSession(sc);
			throw e;
		} finally {
			closeSession(sc);
		}
	}

	public boolean addSRole(long userId, CustomRole role) throws Exception {
		return addOrRemove(userId, EntityDAOConstants.USER.RELATION_ROLE, role, true);
	}

	public boolean removeSRole(long userId, CustomRole role) throws Exception {
		return addOrRemove(userId, EntityDAOConstants.USER.RELATION_ROLE, role, false);
	}

	/**
	 * Loads the user inside the transaction first. If the user is missing, a RuntimeException is
	 * thrown and the transaction is rolled back. The result is whatever the relation set's add or
	 * remove returns.
	 */
	private boolean addOrRemove(long userId, RelationFCMapper mapper,
			Object value, boolean add) throws Exception {

		if (userId < 0) {
			return false;
		}

		boolean result;
		DataAccessObjectSession sc = null;

		try {
			sc = createSession();

			sc.beginTransaction();

			User user = (User) sc.load(User.class, userId);
			if (user == null) {
				throw new RuntimeException("The user don't exist!");
			}

			DAOHashSet daohashset = new DAOHashSet(createSession(), mapper,
					User.class, new Long(userId));

			if (add) {
				result = daohashset.add(value);
			} else {
				result = daohashset.remove(value);
			}

			sc.commit();

		} catch (Exception e) {
			rollbackSession(sc);
			throw e;
		} finally {
			closeSession(sc);
		}

		return result;
	}
}
