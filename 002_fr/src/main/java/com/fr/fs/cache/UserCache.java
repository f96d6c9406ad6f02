/*
 * Caches, per user ID, a loaded user record together with its custom-role IDs, its (department,
 * post) jobs and its company roles, and answers privilege questions by combining what all of those
 * roles grant. Most public reads first call cache(), which builds an entry from the user DAO and
 * role controls under a per-ID lock, and then lock the entry itself while reading it; writers that
 * change jobs or roles lock the same entry. Because userMap has an extra get(long) overload that
 * loads on a miss, the static argument type decides whether a lookup can load: a primitive long
 * may trigger a load, while a boxed Long only reads. Reads also prune, as a side effect, role IDs
 * that the role caches no longer hold. A shared set marks users without roles, and a separate
 * per-user history keeps IDText items.
 */
package com.fr.fs.cache;

import com.fr.base.FRContext;
import com.fr.data.dao.DAOException;
import com.fr.data.dao.RelationObject;
import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.Post;
import com.fr.fs.base.entity.RoleDataConnectionPrivilege;
import com.fr.fs.base.entity.RoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.RoleEntryPrivilege;
import com.fr.fs.base.entity.RoleHomePagePrivilege;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.control.dao.tabledata.TableDataCustomRoleDAO;
import com.fr.fs.web.ShowType;
import com.fr.general.ComparatorUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class UserCache {
	/**
	 * Value holder used for history entries; the one-argument constructor gives empty text and
	 * ShowType.NONE, which is enough for lookups because equality looks only at id.
	 */
	public static class IDText implements Serializable {
		private String id;
		private String text;
		private ShowType showType;

		public IDText(String id) {
			this(id, "", ShowType.NONE);
		}

		public IDText(String id, String text, ShowType showType) {
			this.id = id;
			this.text = text;
			this.showType = showType;
		}

		public String getId() {
			return id;
		}

		public String getText() {
			return text;
		}

		public ShowType getShowType() {
			return showType;
		}

		@Override
		public boolean equals(Object obj) {
			// Equality compares only id, through ComparatorUtils, so text and showType never
			// decide a match: IDText("7", "A", x) equals IDText("7"), and contains and remove in
			// the history lists treat them as the same entry.
			return ((obj instanceof IDText) && ComparatorUtils.equals(((IDText) obj).id, id));
		}

		@Override
		public int hashCode() {
			// Hashes the id alone, consistent with equals; a null id would throw here, so hashed
			// use needs a non-null id.
			return id.hashCode();
		}
	}

	/**
	 * Adds get(long) beside ConcurrentHashMap.get(Object). Java picks the overload from the static
	 * argument type: a primitive long selects get(long), which may load, while a boxed Long such
	 * as new Long(userid) selects get(Object), a plain read. Callers in this class use both forms.
	 */
	private static class UserCacheMap<K, V> extends ConcurrentHashMap<K, V> {
		public UserCacheMap(int initialCapacity) {
			super(initialCapacity);
		}

		// on a miss, loads the user into the cache and looks it up again
		public V get(long id) {
			Object value = super.get(id);
			if (value != null) {
				return (V) value;
			}

			// Any exception from the load call is swallowed and the miss becomes null; the second
			// read returns whatever the load left behind, which can still be null.
			try {
				UserCacheImpl.getInstance().cache(id);
			} catch (Exception e) {
				return null;
			}

			value = super.get(id);

			return (V) value;
		}
	}

	/**
	 * Supplies the monitor objects that cache() and removeCache() synchronize on per user ID; each
	 * getIDLock call there is paired with releaseIDLock in a finally block.
	 */
	private static final IDLockCreator USERIDLOCKCREATOR = new IDLockCreator();
	// role历史记录, userid -> 浏览过的role的ArrayList
	private static Map historyMap = new Hashtable();
	// userid -> usercacheinfo
	private static UserCacheMap<Long, UserCacheInfo> userMap = new UserCacheMap<Long, UserCacheInfo>(128);

	/**
	 * IDs of cached users whose custom-role and company-role sets were both empty when last
	 * checked; every access synchronizes on this set itself.
	 */
	private final static HashSet<Long> NO_ROLE_USERS = new HashSet<Long>();
	private static List duplicatedUsers; //上次导入中重复导入的用户

	/**
	 * Appends to the user's history list and creates the list on first use. A duplicate by id is
	 * skipped, so the first text and ShowType stored for an id are kept and the list stays in
	 * order of first visit.
	 */
	public static void addToHistory(long userid, IDText idtext) {
		Long id = new Long(userid);
		ArrayList currHistoryList = (ArrayList) historyMap.get(id);
		if (currHistoryList == null) {
			currHistoryList = new ArrayList();
			historyMap.put(id, currHistoryList);
		}
		if (!currHistoryList.contains(idtext)) {
			currHistoryList.add(idtext);
		}
	}

	/**
	 * Zero when the user has no list yet.
	 */
	public static int getHistoryCount(long userid) {
		List list = (List) historyMap.get(new Long(userid));
		return list == null ? 0 : list.size();
	}

	public static IDText getHistory(long userid, int index) {
		List list = (List) historyMap.get(new Long(userid));
		// Valid indexes run from 0 to count - 1; with 3 entries, index 3 or -1 gives null instead
		// of an exception. A missing list has count 0, so the check also covers it before list is
		// used.
		if (index < 0 || index > getHistoryCount(userid) - 1) {
			return null;
		}

		return (IDText) list.get(index);
	}

	/**
	 * Matching is by id only, so any IDText with the same id removes the stored entry; a missing
	 * list means nothing to do.
	 */
	public static void removeHistory(long userid, IDText idtext) {
		List list = (List) historyMap.get(new Long(userid));
		if (list != null) {
			list.remove(idtext);
		}
	}

	public static boolean checkHistory(long userid, IDText idtext) {
		List list = (List) historyMap.get(new Long(userid));
		if (list == null) {
			return false;
		}

		return list.contains(idtext);
	}

	/**
	 * Builds the entry for userid once and stores it in userMap. Negative IDs are ignored except
	 * the super manager's. An ID the DAO can't find stores nothing, and DAO or control exceptions
	 * reach the caller after the lock is released.
	 */
	public static void cache(long userid) throws Exception {
		if (userid < 0 && userid != UserControl.getInstance().getSuperManagerID()) {
			return;
		}
		// The lock object is obtained before the try, so the finally always pairs it with
		// releaseIDLock.
		Object uuid = USERIDLOCKCREATOR.getIDLock(userid);
		try {
			synchronized (uuid) {
				// Checked again inside the lock so that a caller who waited on this ID's lock does
				// not rebuild an entry that another caller has already stored.
				if (userMap.containsKey(userid)) {
					return;
				}
				UserCacheInfo usercacheinfo = createUserCacheInfo(userid);
				if (usercacheinfo != null) {
					userMap.put(userid, usercacheinfo);
					// A freshly built entry with no roles of either kind is marked in
					// NO_ROLE_USERS.
					if (usercacheinfo.companyRoleSet.isEmpty() && usercacheinfo.customRoleSet.isEmpty()) {
						addNoRoleUser(userid);
					}
				}
			}
		} finally {
			USERIDLOCKCREATOR.releaseIDLock();
		}
	}

	/**
	 * Adds one (department, post) job to a user and merges the company roles that getJRole returns
	 * for it. Any negative ID makes this a no-op, and the primitive-long lookup may load the user
	 * first. When jobSet reports the job as already present, the roles are left untouched.
	 */
	public static void cacheJob(long userid, long departid, long postid) throws Exception {
		if (!isValidate(userid, departid, postid)) {
			return;
		}

		UserCacheInfo usercacheinfo = (UserCacheInfo) userMap.get(userid);

		if (usercacheinfo != null) {
			// Locks the entry, as readers do.
			synchronized (usercacheinfo) {
				if (usercacheinfo.jobSet.add(new Job(departid, postid))) {
					List rolelist = CompanyRoleControl.getInstance().getJRole(departid, postid);
					if (rolelist != null) {
						for (java.util.Iterator it = rolelist.iterator(); it.hasNext(); ) {
							CompanyRole role = (CompanyRole) it.next();
							usercacheinfo.companyRoleSet.add(role);
						}
					}
				} else {
					return;
				}
			}
		}
	}

	/**
	 * Writes the new fields through the user DAO first and copies them into the cached User only
	 * when update reports success, so a rejected or failed write leaves the cache unchanged.
	 * Returns false for a negative ID, a missing entry, a false update or a DAOException; other
	 * exceptions propagate. REFRESH_LOCK serializes these refreshes across all users, not per
	 * entry.
	 */
	public static boolean refreshCacheInfo(long userId, String username, String password,
										   String realname, String mobile, String email) throws Exception {
		if (userId < 0) {
			return false;
		}
		UserCacheInfo usercacheinfo = (UserCacheInfo) userMap.get(userId);

		if (usercacheinfo != null) {
			synchronized (REFRESH_LOCK) {
				try {
					if (!FSConfig.getProviderInstance()
							.getControl().getUserDAO().update(userId, username, password, realname, mobile,
							email)) {
						return !true;
					}
					usercacheinfo.getUser().setUsername(username);
					usercacheinfo.getUser().setPassword(password);
					usercacheinfo.getUser().setRealname(realname);
					usercacheinfo.getUser().setMobile(mobile);
					usercacheinfo.getUser().setEmail(email);
				} catch (DAOException e) {
					return false;
				}
			}
		} else {
			return false;
		}

		return !false;
	}

	/**
	 * Rebuilds the job set and company roles from the DAO for a cached user. The sets are cleared
	 * and reloaded while holding the entry's lock, which readers also take.
	 */
	public static void refreshCacheJob(long userid) throws Exception {
		if (userid < 0) {
			return;
		}

		// A boxed Long selects ConcurrentHashMap.get(Object), so an uncached user is not loaded
		// and the method does nothing.
		UserCacheInfo usercacheinfo = (UserCacheInfo) userMap.get(new Long(userid));

		if (usercacheinfo != null) {
			synchronized (usercacheinfo) {
				usercacheinfo.jobSet.clear();
				usercacheinfo.companyRoleSet.clear();
				java.util.Set jobset = FSConfig.getProviderInstance()
						.getControl().getUserDAO().getJobSet(userid);
				java.util.Iterator it = jobset.iterator();

				for (; it.hasNext(); ) {
					// Each relation object carries the post and department IDs as Long values
					// keyed by entity class, decoded the same way as in createUserCacheInfo.
					RelationObject relationobject = (RelationObject) it.next();
					long postid = ((Long) relationobject.getValue(Post.class)).longValue();
					long departmentid = ((Long) relationobject.getValue(Department.class)).longValue();
					usercacheinfo.jobSet.add(new Job(departmentid, postid));

					List rolelist = CompanyRoleControl.getInstance().getJRole(departmentid, postid);
					if (rolelist != null) {
						for (java.util.Iterator it2 = rolelist.iterator(); it2.hasNext(); ) {
							CompanyRole role = (CompanyRole) it2.next();
							usercacheinfo.companyRoleSet.add(role);
						}
					}
				}
			}
		}
	}

	public static void cacheSRole(long userid, CustomRole customRole) {
		if (customRole == null) {
			return;
		}

		// The boxed Long key makes this a plain read: an uncached user gets no entry, but is still
		// taken off NO_ROLE_USERS on the next line.
		UserCacheInfo usercacheinfo = (UserCacheInfo) userMap.get(new Long(userid));
		removeNoRoleUser(userid);
		if (usercacheinfo != null) {
			synchronized (usercacheinfo) {
				usercacheinfo.customRoleSet.add(customRole.getId());
			}
		}
	}

	/**
	 * Adds one custom role ID to each listed user. The lookup takes a primitive long, so an
	 * uncached user is loaded first; an empty array does nothing.
	 */
	public static void refreshAfterAddSRole(long[] userIDs, long customRoleID) {
		if (userIDs.length > 0) {
			for (int i = 0; i < userIDs.length; i++) {
				long userID = userIDs[i];
				UserCacheInfo usercacheinfo = (UserCacheInfo) userMap.get(userID);
				removeNoRoleUser(userID);
				if (usercacheinfo != null) {
					synchronized (usercacheinfo) {
						usercacheinfo.customRoleSet.add(customRoleID);
					}
				}
			}
		}
	}

	/**
	 * Both the removal and checkAndAddNoRoleUser run per user, so a user who loses their last
	 * role here is added to NO_ROLE_USERS.
	 */
	public static void refreshAfterDelSRoleUser(long[] userIDs, long customRoleID) throws Exception {
		if (userIDs.length > 0) {
			for (int i = 0; i < userIDs.length; i++) {
				long userID = userIDs[i];
				// A primitive-long lookup, so an uncached user is loaded before the role ID is
				// removed, and checkAndAddNoRoleUser then sees that entry.
				UserCacheInfo usercacheinfo = (UserCacheInfo) userMap.get(userID);
				if (usercacheinfo != null) {
					synchronized (usercacheinfo) {
						usercacheinfo.customRoleSet.remove(customRoleID);
					}
				}
				checkAndAddNoRoleUser(userID);
			}
		}
	}


	/**
	 * Removes one custom role from a user and re-evaluates the no-role marker. A null role, or one
	 * whose ID is -999, is ignored entirely.
	 */
	public static void removeCacheSRole(long userid, CustomRole customRole) throws Exception {
		if (customRole == null || customRole.getId() == -999L) {
			return;
		}

		UserCacheInfo usercacheinfo = (UserCacheInfo) userMap.get(userid);
		if (usercacheinfo != null) {
			synchronized (usercacheinfo) {
				usercacheinfo.customRoleSet.remove(customRole.getId());
			}
		}
		checkAndAddNoRoleUser(userid);
	}

	/**
	 * Synchronizes on the set; adding an ID that is already there has no effect.
	 */
	public static void addNoRoleUser(long userId) {
		synchronized (NO_ROLE_USERS) {
			NO_ROLE_USERS.add(userId);
		}
	}

	public static void removeNoRoleUser(long userId) {
		synchronized (NO_ROLE_USERS) {
			if (NO_ROLE_USERS.contains(userId)) {
				NO_ROLE_USERS.remove(userId);
			}
		}
	}

	/**
	 * Marks the user when both role sets are empty but never unmarks; unmarking is left to
	 * removeNoRoleUser. The primitive-long lookup loads an uncached user, and the entry is read
	 * without a null check, so the user is expected to exist.
	 */
	public static void checkAndAddNoRoleUser(long userId) throws Exception {
		UserCacheInfo usercacheinfo = (UserCacheInfo) userMap.get(userId);
		if (usercacheinfo.companyRoleSet.isEmpty() && usercacheinfo.customRoleSet.isEmpty()) {
			addNoRoleUser(userId);
		}
	}

	/**
	 * Builds a fresh set of User objects for the marked IDs while holding the NO_ROLE_USERS lock.
	 * The Long key selects the plain map read, so nothing is loaded here; entries whose getUser()
	 * is null are left out.
	 */
	public static Set<User> getNoRoleUsers() throws Exception {
		Set<User> users = new HashSet<User>();
		synchronized (NO_ROLE_USERS) {
			Iterator<Long> iterator = NO_ROLE_USERS.iterator();
			while (iterator.hasNext()) {
				Long id = iterator.next();
				User user = userMap.get(id).getUser();
				if (user != null) {
					users.add(user);
				}
			}
		}
		return users;
	}


	/**
	 * Builds an entry without storing it. The super manager ID gets only the super custom role ID
	 * and no User. Any other ID gets its User from the DAO, its custom-role IDs from getSRoleSet
	 * and, for each job from getJobSet, both the job and the company roles getJRole lists for it.
	 * A user the DAO can't find gives null.
	 */
	private static UserCacheInfo createUserCacheInfo(long userid) throws Exception {
		if (userid == UserControl.getInstance().getSuperManagerID()) {
			UserCacheInfo usercacheinfo = new UserCacheInfo();
			usercacheinfo.customRoleSet.add(new Long(CustomRoleControl.getInstance()
					.getSuperCustomRoleID()));
			return usercacheinfo;
		} else {
			User user = FSConfig.getProviderInstance().getControl().getUserDAO().findByID(userid);
			if (user != null) {
				UserCacheInfo usercacheinfo = new UserCacheInfo();
				usercacheinfo.setUser(user);

				// Each relation object carries a custom role ID as a Long keyed by
				// CustomRole.class.
				java.util.Set rolesetbyrelation = FSConfig.getProviderInstance()
						.getControl().getUserDAO().getSRoleSet(user.getId());
				java.util.Iterator it = rolesetbyrelation.iterator();

				for (; it.hasNext(); ) {
					RelationObject relationobj = (RelationObject) it.next();
					long customRoleid = ((Long) relationobj.getValue(CustomRole.class)).longValue();
					usercacheinfo.customRoleSet.add(new Long(customRoleid));
				}

				java.util.Set jobset = FSConfig.getProviderInstance().getControl().getUserDAO()
						.getJobSet(user.getId());
				it = jobset.iterator();
				for (; it.hasNext(); ) {
					RelationObject relationobject = (RelationObject) it.next();
					long postid = ((Long) relationobject.getValue(Post.class)).longValue();
					long departmentid = ((Long) relationobject.getValue(Department.class))
							.longValue();
					usercacheinfo.jobSet.add(new Job(departmentid, postid));
					List rolelist = CompanyRoleControl.getInstance().getJRole(departmentid, postid);
					if (rolelist != null) {
						for (int i = 0; i < rolelist.size(); i++) {
							CompanyRole role = (CompanyRole) rolelist.get(i);
							usercacheinfo.companyRoleSet.add(role);
						}
					}
				}

				// When any job contributed a company role, the first role listed for the
				// department-all and post-all IDs is added too; a user with no job roles does not
				// get it.
				if (!usercacheinfo.companyRoleSet.isEmpty()) {
					List list = CompanyRoleControl.getInstance().getJRole(
							CompanyRoleControl.getInstance().getDepartmentAllID(),
							CompanyRoleControl.getInstance().getPostAllID());
					if (!list.isEmpty()) {
						((Set) usercacheinfo.companyRoleSet).add(list.get(0));
					}

				}

				return usercacheinfo;
			} else {
				return null;
			}
		}

	}

	/**
	 * Drops every entry and every no-role marker, but leaves the history lists. Synchronizing on
	 * userMap keeps getAllCacheList from copying entries partway through the clear.
	 */
	public static void removeAllCache() {
		synchronized (userMap) {
			userMap.clear();
		}
		synchronized (NO_ROLE_USERS) {
			NO_ROLE_USERS.clear();
		}
	}

	/**
	 * Evicts the history, the entry and the no-role marker for one ID, under the lock object
	 * obtained for that ID the same way cache() gets one, and with the same negative-ID rule. The
	 * next primitive-long lookup reloads the user.
	 */
	public static void removeCache(long userid) {
		if (userid < 0 && userid != UserControl.getInstance().getSuperManagerID()) {
			return;
		}
		Object uuid = USERIDLOCKCREATOR.getIDLock(userid);
		try {
			synchronized (uuid) {
				historyMap.remove(new Long(userid));
				userMap.remove(new Long(userid));
				removeNoRoleUser(userid);
			}
		} finally {
			USERIDLOCKCREATOR.releaseIDLock();
		}
	}

	/**
	 * Load failures are logged and swallowed, so a broken load shows up as null rather than an
	 * exception; the long-keyed get below may attempt the load once more on a miss.
	 */
	public static User getUserById(long userid) throws Exception {
		try {
			// need to add cache to public methods if necessary
			cache(userid);
		} catch (Exception e) {
			// log
			FRContext.getLogger().error("User Cached Failed : " + e.getMessage(), e);
		}
		UserCacheInfo usercacheinfo = (UserCacheInfo) userMap.get(userid);
		if (usercacheinfo != null) {
			synchronized (usercacheinfo) {

				return usercacheinfo.getUser();

			}
		} else {
			return null;
		}

	}

	/**
	 * Resolves the cached custom-role IDs to CustomRole objects. A negative ID other than the
	 * super manager's, or a missing entry, gives null, and load failures are only logged. While
	 * iterating, IDs absent from CustomRoleCacheImpl are pruned from the cached set (the super
	 * role is exempt), so later calls no longer see them.
	 */
	public static Set<CustomRole> getSRoles(long userId) throws Exception {
		if (userId < 0 && userId != UserControl.getInstance().getSuperManagerID()) {
			return null;
		}
		// need to add cache to public methods if necessary
		try {
			cache(userId);
		} catch (Exception e) {
			// log
			FRContext.getLogger().error("User Cached Failed : " + e.getMessage(), e);
		}
		Set<CustomRole> customRoleSet;
		UserCacheInfo usercacheinfo = (UserCacheInfo) userMap.get(new Long(userId));
		if (usercacheinfo != null) {
			synchronized (usercacheinfo) {
				customRoleSet = new HashSet<CustomRole>();
				Iterator<Long> it = usercacheinfo.customRoleSet.iterator();

				while (it.hasNext()) {
					Long roleId = (Long) it.next();

					if (roleId.longValue() != CustomRoleControl.getInstance().getSuperCustomRoleID()
							&& !CustomRoleCacheImpl.getInstance().containCache(roleId)) {
						it.remove();
					}

					// The lookup still runs for an ID pruned just above, and any non-null result
					// is returned in this call.
					CustomRole customRole = CustomRoleControl.getInstance().getCustomRole(roleId);
					if (customRole != null) {
						customRoleSet.add(customRole);
					}
				}
			}
		} else {
			return null;
		}


		return customRoleSet;
	}

	/**
	 * Returns the IDs of the user's cached company roles and never returns null: an invalid ID or
	 * a missing entry gives an empty set. Roles absent from CompanyRoleCacheImpl are pruned from
	 * the entry, though their IDs still appear in this call's result.
	 */
	public static Set<Long> getAllCompanyRoleIDs(long userId) {
		Set<Long> companyRoleIDSet;
		if (userId < 0 && userId != UserControl.getInstance().getSuperManagerID()) {
			return new HashSet<Long>();

		}
		// need to add cache to public methods if necessary
		try {
			cache(userId);
		} catch (Exception e) {
			// log
			FRContext.getLogger().error("User Cached Failed : " + e.getMessage(), e);
		}
		UserCacheInfo usercacheinfo = (UserCacheInfo) userMap.get(new Long(userId));
		if (usercacheinfo != null) {
			synchronized (usercacheinfo) {
				companyRoleIDSet = new HashSet<Long>();
				Set set = usercacheinfo.companyRoleSet;
				Iterator itfr = set.iterator();
				for (; itfr.hasNext(); ) {
					CompanyRole role = (CompanyRole) itfr.next();

					if (!CompanyRoleCacheImpl.getInstance().containCache(role.getId())) {
						itfr.remove();
					}

					companyRoleIDSet.add(role.getId());
				}
			}
		} else {
			companyRoleIDSet = new HashSet<Long>();
		}

		return companyRoleIDSet;
	}

	/**
	 * Same flow as getAllCompanyRoleIDs, but collects each role's toString() text.
	 */
	public static Set<String> getAllCompanyRoleNames(long userId) {
		Set<String> companyRoleSet;
		if (userId < 0 && userId != UserControl.getInstance().getSuperManagerID()) {
			return new HashSet<String>();

		}
		// need to add cache to public methods if necessary
		try {
			cache(userId);
		} catch (Exception e) {
			// log
			FRContext.getLogger().error("User Cached Failed : " + e.getMessage(), e);
		}
		UserCacheInfo usercacheinfo = (UserCacheInfo) userMap.get(new Long(userId));
		if (usercacheinfo != null) {
			synchronized (usercacheinfo) {
				companyRoleSet = new HashSet<String>();
				Set set = usercacheinfo.companyRoleSet;
				Iterator iterator = set.iterator();
				for (; iterator.hasNext(); ) {
					CompanyRole role = (CompanyRole) iterator.next();

					if (!CompanyRoleCacheImpl.getInstance().containCache(role.getId())) {
						iterator.remove();
					}
					companyRoleSet.add(role.toString());
				}
			}
		} else {
			companyRoleSet = new HashSet<String>();
		}

		return companyRoleSet;
	}

	/**
	 * Gate shared by the getAll*Privileges methods. It returns false for a negative ID other than
	 * the super manager's, or when cache() throws (after logging). Unlike the contain* methods, a
	 * load failure here stops the query.
	 */
	private static boolean examineId(long userId) {
		if (userId < 0 && userId != UserControl.getInstance().getSuperManagerID()) {
			return !true;

		}
		// need to add cache to public methods if necessary
		try {
			cache(userId);
		} catch (Exception e) {
			// log
			FRContext.getLogger().error("User Cached Failed : " + e.getMessage(), e);
			return !true;
		}
		return true;
	}


	/**
	 * Merges entry privileges from every custom role and every company role. When two roles grant
	 * the same entry, the element already in the set is kept and its authorized, edit and view
	 * levels are each raised to the larger value. Gives null when examineId fails or no entry
	 * exists; stale role IDs are pruned from the entry as in getSRoles.
	 */
	public static Set<EntryTypeAndID> getAllEntryPrivileges(long userId) throws Exception {
		Set<EntryTypeAndID> entrySet;
		if (!examineId(userId)) {
			return null;
		}

		UserCacheInfo usercacheinfo = (UserCacheInfo) userMap.get(new Long(userId));
		if (usercacheinfo != null) {
			synchronized (usercacheinfo) {
				entrySet = new HashSet<EntryTypeAndID>();
				Set roleSet = usercacheinfo.customRoleSet;
				Iterator it = roleSet.iterator();
				// The same list is passed to dealWithRoleEntryPrivileges for every custom role,
				// and table-data roles append to it. Items gathered for an earlier such role are
				// therefore merged again, which the max-merge absorbs.
				List entryprivilegelist = new ArrayList();
				for (; it.hasNext(); ) {
					dealWithRoleEntryPrivileges(it, (Long) it.next(), entryprivilegelist, entrySet);
				}

				Set set = usercacheinfo.companyRoleSet;
				Iterator iterator1 = set.iterator();
				for (; iterator1.hasNext(); ) {
					CompanyRole role = (CompanyRole) iterator1.next();

					// The role is pruned from the entry, but its privileges are still merged in
					// this call.
					if (!CompanyRoleCacheImpl.getInstance().containCache(role.getId())) {
						iterator1.remove();
					}

					List entryprivilegelist2 = CompanyRoleCacheImpl.getInstance().getAllEntryPrivileges(role.getId());
					for (int i = 0, len = entryprivilegelist2.size(); i < len; i++) {
						EntryTypeAndID privilege = (EntryTypeAndID) entryprivilegelist2.get(i);

						if (entrySet.contains(privilege)) {
							processRepeatEntryPrivilege(entrySet, privilege);
						} else {
							entrySet.add(privilege);
						}
					}

				}
			}
		} else {
			return null;
		}

		return entrySet;
	}

	/**
	 * Finds every element equal to the incoming one, by EntryTypeAndID's equals, and raises its
	 * levels in place. Example: stored view 0, edit 2, authorized 1 with incoming view 1, edit 0,
	 * authorized 1 gives view 1, edit 2, authorized 1.
	 */
	private static void processRepeatEntryPrivilege(Set<EntryTypeAndID> entrySet, EntryTypeAndID entrytypeandID) {
		Iterator iterator = entrySet.iterator();
		for (; iterator.hasNext(); ) {
			Object object = iterator.next();
			if (ComparatorUtils.equals(entrytypeandID, object)) {
				EntryTypeAndID tempID = (EntryTypeAndID) object;

				tempID.setAuthorized(Math.max(entrytypeandID.getAuthorized(), tempID.getAuthorized()));

				tempID.setEdit(Math.max(entrytypeandID.getEdit(), tempID.getEdit()));

				tempID.setView(Math.max(entrytypeandID.getView(), tempID.getView()));
			}
		}
	}

	/**
	 * Merges one custom role's entry privileges into entrySet. The iterator is passed in so that a
	 * role missing from CustomRoleCacheImpl can be pruned from the caller's set; the super role
	 * never is. IDs at or below -1000 are read by role name from TableDataCustomRoleDAO and
	 * appended to the shared list. Other IDs take CustomRoleControl's list, which replaces the
	 * parameter only inside this method.
	 */
	private static void dealWithRoleEntryPrivileges(Iterator iterator,
													Long customRoleID,
													List entryprivilegelist,
													Set entrySet) throws Exception {
		if (customRoleID.longValue() != CustomRoleControl.getInstance().getSuperCustomRoleID()
				&& !CustomRoleCacheImpl.getInstance().containCache(customRoleID)) {
			iterator.remove();
		}

		if (customRoleID <= -1000L) {
			CustomRole crole = CustomRoleControl.getInstance().getCustomRole(customRoleID);
			String name = crole.getRolename();
			Set<RoleEntryPrivilege> roleEntryPrivirleges = TableDataCustomRoleDAO.getInstance().getEntryPrivileges(name);
			for (RoleEntryPrivilege privilege : roleEntryPrivirleges) {
				entryprivilegelist.add(EntryTypeAndID.getInstance(privilege.getType(), privilege.getEntryid(), privilege.getView(),
						privilege.getAuthorized(), privilege.getEdit()));
			}
		} else {
			entryprivilegelist = CustomRoleControl.getInstance().getAllEntryPrivileges4Obj(customRoleID);
		}

		// Only the CustomRoleControl branch can leave the list null, and that role then adds
		// nothing.
		if (entryprivilegelist == null) {
			return;
		}

		for (int i = 0, len = entryprivilegelist.size(); i < len; i++) {
			EntryTypeAndID entrytypeandID = (EntryTypeAndID) entryprivilegelist.get(i);
			if (entrySet.contains(entrytypeandID)) {
				processRepeatEntryPrivilege(entrySet, entrytypeandID);
			} else {
				entrySet.add(entrytypeandID);
			}
		}
	}


	/**
	 * Union of template privileges from custom and company roles. Duplicates collapse by the
	 * elements' own equality, and no levels are merged. Gives null on a failed examineId or a
	 * missing entry.
	 */
	public static Set getAllTemplatePrivileges(long userId) throws Exception {
		Set templateSet;

		if (!examineId(userId)) {
			return null;
		}

		UserCacheInfo usercacheinfo = (UserCacheInfo) userMap.get(userId);
		if (usercacheinfo != null) {
			synchronized (usercacheinfo) {
				templateSet = new HashSet();
				Set roleSet = usercacheinfo.customRoleSet;
				Iterator it = roleSet.iterator();
				List templateprivilegelist = new ArrayList();
				for (; it.hasNext(); ) {
					Long customRoleID = (Long) it.next();

					if (customRoleID.longValue() != CustomRoleControl.getInstance().getSuperCustomRoleID()
							&& !CustomRoleCacheImpl.getInstance().containCache(customRoleID)) {
						it.remove();
					}
					// The list variable lives across iterations: a table-data role (ID at or below
					// -1000) appends to whatever it currently refers to, while any other role
					// replaces it with CustomRoleControl's result, which may be null and is then
					// skipped.
					if (customRoleID <= -1000L) {
						CustomRole crole = CustomRoleControl.getInstance().getCustomRole(customRoleID);
						String name = crole.getRolename();
						templateprivilegelist.addAll(TableDataCustomRoleDAO.getInstance().getTemplatePrivileges(name));
					} else {
						templateprivilegelist = CustomRoleControl.getInstance().getAllTemplatePrivileges(customRoleID);
					}
					if (templateprivilegelist == null) {
						continue;
					}

					for (int i = 0, len = templateprivilegelist.size(); i < len; i++) {
						templateSet.add(templateprivilegelist.get(i));
					}

				}

				Set set = usercacheinfo.companyRoleSet;
				Iterator itfr = set.iterator();
				for (; itfr.hasNext(); ) {
					CompanyRole role = (CompanyRole) itfr.next();

					if (!CompanyRoleCacheImpl.getInstance().containCache(role.getId())) {
						itfr.remove();
					}

					List templateprivilegelist2 = CompanyRoleCacheImpl.getInstance()
							.getAllTemplatePrivileges(role.getId());
					if (templateprivilegelist2 == null) {
						continue;
					}

					for (int i = 0, len = templateprivilegelist2.size(); i < len; i++) {
						templateSet.add(templateprivilegelist2.get(i));

					}
				}

			}
		} else {
			return null;
		}

		return templateSet;
	}

	/**
	 * Union of department and company-role privileges. Unlike the entry, template and module
	 * queries, every custom role ID, table-data ones included, is resolved through
	 * CustomRoleControl.
	 */
	public static Set<RoleDepAndCRolePrivilege> getAllDepAndCRolePrivileges(long userId) throws Exception {
		Set<RoleDepAndCRolePrivilege> depCRoleSet;
		if (!examineId(userId)) {
			return null;
		}

		UserCacheInfo usercacheinfo = (UserCacheInfo) userMap.get(new Long(userId));
		if (usercacheinfo != null) {
			synchronized (usercacheinfo) {
				depCRoleSet = new HashSet<RoleDepAndCRolePrivilege>();
				Set roleSet = usercacheinfo.customRoleSet;
				Iterator it = roleSet.iterator();
				for (; it.hasNext(); ) {
					Long customRoleID = (Long) it.next();

					if (customRoleID.longValue() != CustomRoleControl.getInstance().getSuperCustomRoleID()
							&& !CustomRoleCacheImpl.getInstance().containCache(customRoleID)) {
						it.remove();
					}

					List depcrolelist = CustomRoleControl.getInstance().getAllDepAndCRolePrivileges(
							customRoleID.longValue());
					if (depcrolelist == null) {
						continue;
					}

					for (int i = 0, len = depcrolelist.size(); i < len; i++) {
						RoleDepAndCRolePrivilege privilege = (RoleDepAndCRolePrivilege) depcrolelist
								.get(i);

						depCRoleSet.add(privilege);

					}

				}

				Set set = usercacheinfo.companyRoleSet;
				Iterator itfr = set.iterator();
				for (; itfr.hasNext(); ) {
					CompanyRole role = (CompanyRole) itfr.next();

					if (!CompanyRoleCacheImpl.getInstance().containCache(role.getId())) {
						itfr.remove();
					}

					List depcrolelist2 = CompanyRoleCacheImpl.getInstance()
							.getAllDepAndCRolePrivileges(role.getId());
					if (depcrolelist2 == null) {
						continue;
					}

					for (int i = 0, len = depcrolelist2.size(); i < len; i++) {
						RoleDepAndCRolePrivilege privilege = (RoleDepAndCRolePrivilege) depcrolelist2
								.get(i);

						depCRoleSet.add(privilege);

					}

				}

			}
		} else {
			return null;
		}

		return depCRoleSet;
	}

	/**
	 * Union of data connection privileges. Table-data custom roles are read by name, other custom
	 * roles through CustomRoleControl, and company roles through CompanyRoleCacheImpl.
	 */
	public static Set<RoleDataConnectionPrivilege> getAllDataConnectionPrivileges(long userId) throws Exception {
		Set<RoleDataConnectionPrivilege> connSet;
		if (!examineId(userId)) {
			return null;
		}

		UserCacheInfo usercacheinfo = (UserCacheInfo) userMap.get(new Long(userId));
		if (usercacheinfo != null) {
			synchronized (usercacheinfo) {
				connSet = new HashSet<RoleDataConnectionPrivilege>();
				Set roleSet = usercacheinfo.customRoleSet;
				Iterator it = roleSet.iterator();
				for (; it.hasNext(); ) {
					Long customRoleID = (Long) it.next();

					if (customRoleID.longValue() != CustomRoleControl.getInstance().getSuperCustomRoleID()
							&& !CustomRoleCacheImpl.getInstance().containCache(customRoleID)) {
						it.remove();
					}
					if (customRoleID <= -1000L) {
						CustomRole crole = CustomRoleControl.getInstance().getCustomRole(customRoleID);
						String name = crole.getRolename();
						connSet.addAll(TableDataCustomRoleDAO.getInstance().getDataConnectionPrivileges(name));
					} else {
						connSet.addAll(CustomRoleControl.getInstance().getAllDataConnectionPrivileges(customRoleID));
					}

				}

				Set set = usercacheinfo.companyRoleSet;
				Iterator itfr = set.iterator();
				for (; itfr.hasNext(); ) {
					CompanyRole role = (CompanyRole) itfr.next();

					if (!CompanyRoleCacheImpl.getInstance().containCache(role.getId())) {
						itfr.remove();
					}

					connSet.addAll(CompanyRoleCacheImpl.getInstance().getAllDataConnectionPrivileges(role.getId()));
				}
			}
		} else {
			return null;
		}

		return connSet;
	}


	/**
	 * Union of module privileges, with the same reuse of the list variable as
	 * getAllTemplatePrivileges.
	 */
	public static Set<RoleModulePrivilege> getAllModulePrivileges(long userId) throws Exception {
		Set<RoleModulePrivilege> moduleSet;
		if (!examineId(userId)) {
			return null;

		}

		UserCacheInfo usercacheinfo = (UserCacheInfo) userMap.get(userId);
		if (usercacheinfo != null) {
			synchronized (usercacheinfo) {
				moduleSet = new HashSet<RoleModulePrivilege>();
				Set roleSet = usercacheinfo.customRoleSet;
				Iterator it = roleSet.iterator();
				List moduleprivilegelist = new ArrayList();
				for (; it.hasNext(); ) {
					Long customRoleID = (Long) it.next();

					if (customRoleID.longValue() != CustomRoleControl.getInstance().getSuperCustomRoleID()
							&& !CustomRoleCacheImpl.getInstance().containCache(customRoleID)) {
						it.remove();
					}
					if (customRoleID <= -1000L) {
						CustomRole crole = CustomRoleControl.getInstance().getCustomRole(customRoleID);
						String name = crole.getRolename();
						// A previous non-table-data role may have left the list null, so the
						// append is guarded. The null then skips this role at the continue below,
						// and later table-data roles are skipped too until another role supplies a
						// list.
						if (moduleprivilegelist != null) {
							moduleprivilegelist.addAll(TableDataCustomRoleDAO.getInstance().getModulePrivileges(name));
						}
					} else {
						moduleprivilegelist = CustomRoleControl.getInstance().getAllModulePrivileges(
								customRoleID.longValue());
					}
					if (moduleprivilegelist == null) {
						continue;
					}

					for (int i = 0, len = moduleprivilegelist.size(); i < len; i++) {
						RoleModulePrivilege privilege = (RoleModulePrivilege) moduleprivilegelist
								.get(i);
						moduleSet.add(privilege);
					}
				}

				Set set = usercacheinfo.companyRoleSet;
				Iterator itfr = set.iterator();
				for (; itfr.hasNext(); ) {
					CompanyRole role = (CompanyRole) itfr.next();

					if (!CompanyRoleCacheImpl.getInstance().containCache(role.getId())) {
						itfr.remove();
					}

					List moduleprivilegelist2 = CompanyRoleCacheImpl.getInstance()
							.getAllModulePrivileges(role.getId());
					if (moduleprivilegelist2 == null) {
						continue;
					}

					for (int i = 0, len = moduleprivilegelist2.size(); i < len; i++) {
						RoleModulePrivilege privilege = (RoleModulePrivilege) moduleprivilegelist2
								.get(i);
						moduleSet.add(privilege);
					}
				}
			}
		} else {
			return null;
		}

		return moduleSet;
	}


	/**
	 * Answers whether any of the user's roles grants the module. The super manager gets true
	 * before any ID check, a negative user or module ID gives false, and load failures are only
	 * logged. Custom roles are checked before company roles and the first granting role returns. A
	 * missing entry throws RuntimeException, and nothing is pruned here.
	 */
	public static boolean containModulePrivilege(long userId, long moduleId) {
		if (userId == UserControl.getInstance().getSuperManagerID()) {
			return true;
		}

		if (userId < 0 || moduleId < 0) {
			return false;
		}
		// need to add cache to public methods if necessary
		try {
			cache(userId);
		} catch (Exception e) {
			// log
			FRContext.getLogger().error("User Cached Failed : " + e.getMessage(), e);
		}
		UserCacheInfo usercacheinfo = (UserCacheInfo) userMap.get(new Long(userId));
		if (usercacheinfo != null) {
			synchronized (usercacheinfo) {
				Set set = usercacheinfo.customRoleSet;
				Iterator it = set.iterator();
				for (; it.hasNext(); ) {
					Long customRoleId = (Long) it.next();
					if (customRoleId <= -1000L) {
						try {
							CustomRole crole = CustomRoleControl.getInstance().getCustomRole(customRoleId);
							String name = crole.getRolename();
							Set ModulePrivileges = TableDataCustomRoleDAO.getInstance().getModulePrivileges(name);
							for (Object privilege : ModulePrivileges) {
								if (((RoleModulePrivilege) privilege).getModuleid() == moduleId) {
									return true;
								}
							}
						} catch (Exception e) {
							// A failure while reading one table-data role skips that role instead
							// of failing the whole check.
							continue;
						}
					} else {
						if (CustomRoleControl.getInstance().containModulePrivilege(customRoleId.longValue(), moduleId)) {
							return true;
						}
					}
				}

				set = usercacheinfo.companyRoleSet;
				for (Iterator iterator = set.iterator(); iterator.hasNext(); ) {
					CompanyRole role = (CompanyRole) iterator.next();
					if (CompanyRoleCacheImpl.getInstance().containModulePrivilege(role.getId(), moduleId)) {
						return true;
					}
				}

				return false;
			}

		} else {
			throw new RuntimeException("No user exist!");
		}

	}

	/**
	 * Union of home page privileges, keeping only those whose home page HomePageCacheImpl still
	 * holds; the list variable is handled as in getAllTemplatePrivileges.
	 */
	public static Set<RoleHomePagePrivilege> getAllHomePagePrivileges(long userId) throws Exception {
		Set<RoleHomePagePrivilege> homePageSet;
		if (!examineId(userId)) {
			return null;

		}

		UserCacheInfo usercacheinfo = (UserCacheInfo) userMap.get(new Long(userId));
		if (usercacheinfo != null) {
			synchronized (usercacheinfo) {
				homePageSet = new HashSet<RoleHomePagePrivilege>();
				Set roleSet = usercacheinfo.customRoleSet;
				Iterator it = roleSet.iterator();
				List homepageprivilegelist = new ArrayList();
				for (; it.hasNext(); ) {
					Long customRoleID = (Long) it.next();

					if (customRoleID.longValue() != CustomRoleControl.getInstance().getSuperCustomRoleID()
							&& !CustomRoleCacheImpl.getInstance().containCache(customRoleID)) {
						it.remove();
					}
					if (customRoleID <= -1000L) {
						CustomRole crole = CustomRoleControl.getInstance().getCustomRole(customRoleID);
						String name = crole.getRolename();
						homepageprivilegelist.addAll(TableDataCustomRoleDAO.getInstance().getHomePagePrivileges(name));
					} else {
						homepageprivilegelist = CustomRoleControl.getInstance().getAllHomePagePrivileges(customRoleID);
					}

					if (homepageprivilegelist == null) {
						continue;
					}

					for (int i = 0, len = homepageprivilegelist.size(); i < len; i++) {
						RoleHomePagePrivilege privilege = (RoleHomePagePrivilege) homepageprivilegelist
								.get(i);
						if (HomePageCacheImpl.getInstance().containCache(privilege.getHomePageId())) {
							homePageSet.add(privilege);
						}
					}
				}

				Set set = usercacheinfo.companyRoleSet;
				Iterator itfr = set.iterator();
				for (; itfr.hasNext(); ) {
					CompanyRole role = (CompanyRole) itfr.next();

					if (!CompanyRoleCacheImpl.getInstance().containCache(role.getId())) {
						itfr.remove();
					}

					List homepageprivilegelist2 = CompanyRoleCacheImpl.getInstance()
							.getAllHomePagePrivileges(role.getId());
					if (homepageprivilegelist2 == null) {
						continue;
					}

					for (int i = 0, len = homepageprivilegelist2.size(); i < len; i++) {
						RoleHomePagePrivilege privilege = (RoleHomePagePrivilege) homepageprivilegelist2
								.get(i);
						if (HomePageCacheImpl.getInstance().containCache(privilege.getHomePageId())) {
							homePageSet.add(privilege);
						}
					}
				}
			}
		} else {
			return null;
		}

		return homePageSet;
	}

	/**
	 * Same flow and outcomes as containModulePrivilege, for home pages.
	 */
	public static boolean containHomePagePrivilege(long userId, long homePageId) {
		if (userId == UserControl.getInstance().getSuperManagerID()) {
			return true;
		}

		if (userId < 0 || homePageId < 0) {
			return false;
		}
		// need to add cache to public methods if necessary
		try {
			cache(userId);
		} catch (Exception e) {
			// log
			FRContext.getLogger().error("User Cached Failed : " + e.getMessage(), e);
		}
		UserCacheInfo usercacheinfo = (UserCacheInfo) userMap.get(new Long(userId));
		if (usercacheinfo != null) {
			synchronized (usercacheinfo) {
				Set set = usercacheinfo.customRoleSet;
				Iterator it = set.iterator();
				for (; it.hasNext(); ) {
					Long customRoleId = (Long) it.next();
					if (customRoleId <= -1000L) {
						try {
							CustomRole crole = CustomRoleControl.getInstance().getCustomRole(customRoleId);
							String name = crole.getRolename();
							Set HomePagePrivileges = TableDataCustomRoleDAO.getInstance().getHomePagePrivileges(name);
							for (Object privilege : HomePagePrivileges) {
								if (((RoleHomePagePrivilege) privilege).getHomePageId() == homePageId) {
									return true;
								}
							}
						} catch (Exception e) {
							continue;
						}
					} else {
						if (CustomRoleControl.getInstance().containHomPagePrivilege(
								customRoleId.longValue(), homePageId)) {
							return true;
						}
					}
				}

				set = usercacheinfo.companyRoleSet;
				for (Iterator iterator = set.iterator(); iterator.hasNext(); ) {
					CompanyRole role = (CompanyRole) iterator.next();
					if (CompanyRoleCacheImpl.getInstance().containHomePagePrivilege(
							role.getId(), homePageId)) {
						return true;
					}
				}

				return false;
			}

		} else {
			throw new RuntimeException("No user exist!");
		}
	}

	/**
	 * Same order and outcomes as containModulePrivilege, but every custom role ID, table-data ones
	 * included, is checked through CustomRoleControl, with className passed along.
	 */
	public static boolean containPlatePrivilege(long userId, long plateId, String className) {
		if (userId == UserControl.getInstance().getSuperManagerID()) {
			return true;
		}

		if (userId < 0 || plateId < 0) {
			return false;
		}
		// need to add cache to public methods if necessary
		try {
			cache(userId);
		} catch (Exception e) {
			// log
			FRContext.getLogger().error("User Cached Failed : " + e.getMessage(), e);
		}
		UserCacheInfo usercacheinfo = (UserCacheInfo) userMap.get(new Long(userId));
		if (usercacheinfo != null) {
			synchronized (usercacheinfo) {
				Set set = usercacheinfo.customRoleSet;
				Iterator it = set.iterator();
				for (; it.hasNext(); ) {
					Long customRoleId = (Long) it.next();
					if (CustomRoleControl.getInstance().containPlatePrivilege(customRoleId.longValue(),
							plateId, className)) {
						return true;
					}
				}

				set = usercacheinfo.companyRoleSet;
				for (Iterator iterator = set.iterator(); iterator.hasNext(); ) {
					CompanyRole role = (CompanyRole) iterator.next();
					if (CompanyRoleCacheImpl.getInstance().containPlatePrivilege(role.getId(), plateId,
							className)) {
						return true;
					}
				}

				return false;
			}
		} else {
			throw new RuntimeException("No user exist!");
		}
	}


	/**
	 * Entry IDs down to -1 are accepted, whereas the module, home page and plate checks reject any
	 * negative ID. The lookup itself runs in containPrivilegeInCache under the entry lock.
	 */
	public static boolean containEntryPrivilege(long userId, int entryType, long entryId) {
		if (userId == UserControl.getInstance().getSuperManagerID()) {
			return true;
		}

		if (userId < 0 || entryId < -1) {
			return false;
		}
		// need to add cache to public methods if necessary
		try {
			cache(userId);
		} catch (Exception e) {
			// log
			FRContext.getLogger().error("User Cached Failed : " + e.getMessage(), e);
		}
		UserCacheInfo usercacheinfo = (UserCacheInfo) userMap.get(new Long(userId));
		if (usercacheinfo != null) {
			synchronized (usercacheinfo) {
				return containPrivilegeInCache(usercacheinfo, entryType, entryId);
			}
		} else {
			throw new RuntimeException("No user exist!");
		}
	}

	/**
	 * The caller must hold the entry's lock. Custom roles are checked first through
	 * CustomRoleControl, then company roles through CompanyRoleCacheImpl, and the first hit
	 * returns true.
	 */
	private static boolean containPrivilegeInCache(UserCacheInfo usercacheinfo, int entryType, long entryId) {
		Set set = usercacheinfo.customRoleSet;
		Iterator it = set.iterator();

		for (; it.hasNext(); ) {
			Long customRoleId = (Long) it.next();
			if (CustomRoleControl.getInstance().containEntryPrivilege(customRoleId.longValue(),
					entryType, entryId)) {
				return true;
			}
		}

		set = usercacheinfo.companyRoleSet;

		for (Iterator iterator = set.iterator(); iterator.hasNext(); ) {
			CompanyRole role = (CompanyRole) iterator.next();
			if (CompanyRoleCacheImpl.getInstance().containEntryPrivilege(role.getId(), entryType,
					entryId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Removes the jobs and company roles tied to the department ID from every cached entry. It
	 * works on a snapshot from getAllCacheList, so entries added afterwards are not touched, and
	 * it locks each entry in turn as the readers do.
	 */
	public static void refreshAfterDelDepartment(long depid) {
		List list = getAllCacheList();
		for (int index = 0, length = list.size(); index < length; index++) {
			UserCacheInfo cacheinfo = (UserCacheInfo) list.get(index);
			if (cacheinfo == null) {
				continue;
			}
			synchronized (cacheinfo) {
				Iterator itfr = cacheinfo.jobSet.iterator();
				for (; itfr.hasNext(); ) {
					Job tempJob = (Job) itfr.next();
					if (tempJob.getDepartmentID() == depid) {
						itfr.remove();
					}
				}

				Set set = cacheinfo.companyRoleSet;
				itfr = set.iterator();
				while (itfr.hasNext()) {
					CompanyRole role = (CompanyRole) itfr.next();
					if (role.getDepartmentId() == depid) {
						itfr.remove();
					}
				}
			}
		}
	}

	/**
	 * Counterpart of refreshAfterDelDepartment, keyed by post ID.
	 */
	public static void refreshAfterDelPost(long postid) {
		List list = getAllCacheList();
		for (int index = 0, length = list.size(); index < length; index++) {
			UserCacheInfo cacheinfo = (UserCacheInfo) list.get(index);
			if (cacheinfo == null) {
				continue;
			}
			synchronized (cacheinfo) {
				Iterator itfr = cacheinfo.jobSet.iterator();
				for (; itfr.hasNext(); ) {
					Job tempJob = (Job) itfr.next();
					if (tempJob.getPostID() == postid) {
						itfr.remove();
					}
				}

				Set set = cacheinfo.companyRoleSet;
				itfr = set.iterator();
				while (itfr.hasNext()) {
					CompanyRole role = (CompanyRole) itfr.next();
					if (role.getPostId() == postid) {
						itfr.remove();
					}
				}
			}
		}

	}

	/**
	 * Copies the current entries into a new list so that callers can lock each entry without
	 * holding the userMap monitor; removeAllCache takes that same monitor.
	 */
	private static List getAllCacheList() {
		List list;
		synchronized (userMap) {
			list = new ArrayList(userMap.size());
			Iterator itfr = userMap.entrySet().iterator();
			for (; itfr.hasNext(); ) {
				java.util.Map.Entry tempEntry = (Map.Entry) itfr.next();
				list.add(tempEntry.getValue());
			}
		}
		return list;
	}

	/**
	 * Removes the company role from every cached entry. The probe is a CompanyRole built from the
	 * ID alone, so removal depends on CompanyRole equality matching that probe. Negative IDs are
	 * ignored.
	 */
	public static void refreshAfterDeleteCompanyRole(long id) {
		if (id < 0) {
			return;
		}

		CompanyRole companyRole = new CompanyRole(id);

		List list = getAllCacheList();
		for (int index = 0, length = list.size(); index < length; index++) {
			UserCacheInfo cacheinfo = (UserCacheInfo) list.get(index);
			if (cacheinfo == null) {
				continue;
			}
			synchronized (cacheinfo) {
				cacheinfo.companyRoleSet.remove(companyRole);
			}
		}
	}

	/**
	 * Works out again, for every cached entry, whether it should hold this company role. The role
	 * is kept or added when any of the entry's jobs lists it through getJRole, and removed
	 * otherwise. Example: a user with jobs (10, 20) and (11, 21) keeps the role if getJRole(11,
	 * 21) contains it, even when getJRole(10, 20) does not.
	 */
	public static void refreshAfterUpdateJRole(CompanyRole companyRole) {
		if (companyRole == null) {
			return;
		}

		List list = getAllCacheList();
		for (int index = 0, length = list.size(); index < length; index++) {
			UserCacheInfo cacheinfo = (UserCacheInfo) list.get(index);
			if (cacheinfo == null) {
				continue;
			}
			synchronized (cacheinfo) {
				boolean isContain = false;

				Iterator itfr = cacheinfo.jobSet.iterator();
				for (; itfr.hasNext(); ) {
					Job job = (Job) itfr.next();
					if (isJRoleMatch(companyRole, job)) {
						isContain = true;
						break;
					}
				}

				if (isContain) {
					cacheinfo.companyRoleSet.add(companyRole);
				} else {
					cacheinfo.companyRoleSet.remove(companyRole);
				}
			}
		}
	}

	/**
	 * Drops the custom role ID from every entry in the snapshot list, each under its own lock.
	 */
	public static void refreshAfterDelSRole(long id) {
		List list = getAllCacheList();
		for (int index = 0, length = list.size(); index < length; index++) {
			UserCacheInfo cacheinfo = (UserCacheInfo) list.get(index);
			if (cacheinfo == null) {
				continue;
			}
			synchronized (cacheinfo) {
				cacheinfo.customRoleSet.remove(new Long(id));
			}
		}
	}

	/**
	 * Returns the stored reference as it was set; it is null until setDuplicatedUsers runs.
	 */
	public static List getDuplicatedUsers() {
		return duplicatedUsers;
	}

	public static void setDuplicatedUsers(List duplicatedUsers) {
		UserCache.duplicatedUsers = duplicatedUsers;
	}

	/**
	 * Zero counts as valid; any negative ID fails.
	 */
	private static boolean isValidate(long userid, long departid, long postid) {
		return (userid >= 0 && departid >= 0 && postid >= 0);
	}

	/**
	 * Whether the role is one of the job's roles, as cacheJob and refreshCacheJob find them.
	 */
	private static boolean isJRoleMatch(CompanyRole companyRole, Job job) {
		try {
			// Calls getJRole afresh for each job checked, so refreshAfterUpdateJRole queries once
			// per job per entry. Any exception counts as no match.
			List roles = CompanyRoleControl.getInstance().getJRole(job.getDepartmentID(), job.getPostID());
			return roles != null && roles.contains(companyRole);
		} catch (Exception e) {
			return false;
		}
	}


	/**
	 * A single global monitor for refreshCacheInfo, separate from the per-entry locks the readers
	 * take, so a refresh and a reader of the same entry can run at the same time.
	 */
	private final static Object REFRESH_LOCK = new Object();
}
