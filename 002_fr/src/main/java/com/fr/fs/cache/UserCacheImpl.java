/*
 * Supplies the user cache through one process-wide UserCacheProvider whose kind depends on the
 * cluster state read on first access. In state 1 the node builds a local UserCacheImpl and
 * registers it with RPC.registerSkeleton. In state 0 it takes the proxy RPC.getProxy returns for
 * the main service IP and uses it in place of a local instance. Any other state uses a plain local
 * instance. Each interface method forwards its arguments unchanged to the same-named static method
 * on UserCache, so the cached data lives in UserCache and this class only decides where the calls
 * go.
 */
package com.fr.fs.cache;

import com.fr.cluster.rpc.RPC;
import com.fr.file.BaseClusterHelper;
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

public class UserCacheImpl implements UserCacheProvider {

	/**
	 * Shared provider for the whole JVM; it stays null until the first getInstance call, and once
	 * it is non-null it is never replaced, so a later change in cluster state is not picked up.
	 */
	private static UserCacheProvider userCacheProvider;

	/**
	 * Returns the provider chosen by initCacheImpl, and calls initCacheImpl only while the field
	 * is still null.
	 */
	public static UserCacheProvider getInstance() {
		if (userCacheProvider == null) {
			initCacheImpl();
		}
		return userCacheProvider;
	}
	
	/**
	 * Chooses the provider from BaseClusterHelper.getClusterState(); because the method is static
	 * synchronized, concurrent calls to it run one after another on the class lock.
	 */
	private synchronized static void initCacheImpl() {
        switch (BaseClusterHelper.getClusterState()) {
            case 1:
            	userCacheProvider = new UserCacheImpl();
                // The local instance is registered with RPC before getInstance hands it to any
                // caller.
                RPC.registerSkeleton(userCacheProvider);
                break;
            case 0:
                // The object RPC.getProxy returns for this address is cast to UserCacheProvider
                // and stored as the provider, so on this node callers reach the methods below
                // through that proxy rather than through a local UserCacheImpl.
                String mainIP = BaseClusterHelper.getMainServiceIP();
                userCacheProvider = (UserCacheProvider) RPC.getProxy(UserCacheImpl.class, mainIP);
                break;
            // Any state other than 0 or 1 gets a local instance that is not registered with RPC.
            default:
            	userCacheProvider = new UserCacheImpl();
                break;
        }
	}

	/**
	 * Search-history methods keyed by classID; UserCache alone decides how each entry is stored
	 * and how an out-of-range index is handled.
	 */
	@Override
	public void addToHistory(long classID, IDText idText) {
        UserCache.addToHistory(classID, idText);
    }

	@Override
	public int getHistoryCount(long classID) {
		return UserCache.getHistoryCount(classID);
	}

	@Override
	public IDText getHistory(long classID, int index) {
		return UserCache.getHistory(classID, index);
	}

	@Override
	public void removeHistory(long classID, IDText idText) {
        UserCache.removeHistory(classID, idText);
	}

	@Override
	public boolean checkHistory(long classID, IDText idText) {
		return UserCache.checkHistory(classID, idText);
	}
	
	@Override
	public void cache(long userID) throws Exception {
		UserCache.cache(userID);
	}

	/**
	 * The interface names the second parameter jobID; it is the same position as companyRoleID
	 * here and is passed through in order.
	 */
	@Override
	public void cacheJob(long userID, long companyRoleID, long postID) throws Exception {
        UserCache.cacheJob(userID, companyRoleID, postID);
	}

	/**
	 * Passes all five profile fields unchanged and returns UserCache's boolean result as it is.
	 */
	@Override
	public boolean refreshCacheInfo(long userID, String userName,
			String realName, String mail, String telephone, String description) throws Exception {
		return UserCache.refreshCacheInfo(userID, userName, realName, mail, telephone, description);
	}

	@Override
	public void refreshCacheJob(long userID) throws Exception {
        UserCache.refreshCacheJob(userID);
	}

	@Override
	public void cacheSRole(long userID, CustomRole sRole) {
        UserCache.cacheSRole(userID, sRole);
	}

	@Override
	public void refreshAfterAddSRole(long[] allUserID, long roleID) {
        UserCache.refreshAfterAddSRole(allUserID, roleID);
	}

	@Override
	public void refreshAfterDelSRoleUser(long[] allUserID, long roleID) throws Exception {
        UserCache.refreshAfterDelSRoleUser(allUserID, roleID);
	}

	@Override
	public void removeCacheSRole(long userID, CustomRole sRole) throws Exception {
		UserCache.removeCacheSRole(userID, sRole);
	}
	
	/**
	 * Adding and removing a no-role user declare no exceptions, while checkAndAddNoRoleUser leaves
	 * the check to UserCache and can throw.
	 */
	@Override
	public void addNoRoleUser(long userID) {
		UserCache.addNoRoleUser(userID);
	}
	
	@Override
	public void removeNoRoleUser(long userID) {
		UserCache.removeNoRoleUser(userID);
	}

	@Override
	public void checkAndAddNoRoleUser(long userID) throws Exception {
		UserCache.checkAndAddNoRoleUser(userID);
	}
	
	@Override
	public Set<User> getNoRoleUsers() throws Exception {
		return UserCache.getNoRoleUsers();
	}
	
	/**
	 * removeAllCache clears everything UserCache holds, while removeCache affects only the given
	 * user.
	 */
	@Override
	public void removeAllCache() {
		UserCache.removeAllCache();
	}

	@Override
	public void removeCache(long userID) {
		UserCache.removeCache(userID);
	}

	@Override
	public User getUserById(long userID) throws Exception {
		return UserCache.getUserById(userID);
	}

	@Override
	public Set<CustomRole> getSRoles(long userID) throws Exception {
		return UserCache.getSRoles(userID);
	}
	
	@Override
	public Set<Long> getAllCompanyRoleIDs(long userID) {
		return UserCache.getAllCompanyRoleIDs(userID);
	}
	
	@Override
	public Set<String> getAllCompanyRoleNames(long userID) {
		return UserCache.getAllCompanyRoleNames(userID);
	}

	@Override
	public Set<EntryTypeAndID> getAllEntryPrivileges(long userID) throws Exception {
		return UserCache.getAllEntryPrivileges(userID);
	}

	/**
	 * Returns a raw Set because the interface gives no element type for template privileges.
	 */
	@Override
	public Set getAllTemplatePrivileges(long userID) throws Exception {
		return UserCache.getAllTemplatePrivileges(userID);
	}

	@Override
	public Set<RoleDepAndCRolePrivilege> getAllDepAndCRolePrivileges(long userID) throws Exception {
		return UserCache.getAllDepAndCRolePrivileges(userID);
	}

	@Override
	public Set<RoleDataConnectionPrivilege> getAllDataConnectionPrivileges(long userID) throws Exception {
		return UserCache.getAllDataConnectionPrivileges(userID);
	}
	
	@Override
	public Set<RoleModulePrivilege> getAllModulePrivileges(long userID)
			throws Exception {
		return UserCache.getAllModulePrivileges(userID);
	}

	/**
	 * The contain* checks return plain booleans and declare no exceptions, unlike the getAll*
	 * methods above them.
	 */
	@Override
	public boolean containModulePrivilege(long userID, long moduleID) {
		return UserCache.containModulePrivilege(userID, moduleID);
	}
	
	@Override
	public Set<RoleHomePagePrivilege> getAllHomePagePrivileges(long userID) throws Exception {
		return UserCache.getAllHomePagePrivileges(userID);
	}

	@Override
	public boolean containHomePagePrivilege(long userID, long homePageID) {
		return UserCache.containHomePagePrivilege(userID, homePageID);
	}

	@Override
	public boolean containPlatePrivilege(long userID, long plateID, String plateType) {
		return UserCache.containPlatePrivilege(userID, plateID, plateType);
	}

	@Override
	public boolean containEntryPrivilege(long userID, int entryType, long entryID) {
		return UserCache.containEntryPrivilege(userID, entryType, entryID);
	}

	/**
	 * Each refresh hook passes only the changed entity's ID, or the updated CompanyRole, to
	 * UserCache.
	 */
	@Override
	public void refreshAfterDelDepartment(long departmentID) {
		UserCache.refreshAfterDelDepartment(departmentID);

	}

	@Override
	public void refreshAfterDelPost(long postID) {
		UserCache.refreshAfterDelPost(postID);
	}

	@Override
	public void refreshAfterDeleteCompanyRole(long companyRoleID) {
		UserCache.refreshAfterDeleteCompanyRole(companyRoleID);
	}

	@Override
	public void refreshAfterUpdateJRole(CompanyRole jRole) {
		UserCache.refreshAfterUpdateJRole(jRole);
	}

	@Override
	public void refreshAfterDelSRole(long companyRoleID) {
		UserCache.refreshAfterDelSRole(companyRoleID);
	}

	/**
	 * Raw List in both directions: the getter returns UserCache's result and the setter passes the
	 * caller's list straight to UserCache.
	 */
	@Override
	public List getDuplicatedUsers() {
		return UserCache.getDuplicatedUsers();
	}

	@Override
	public void setDuplicatedUsers(List duplicatedUserID) {
		UserCache.setDuplicatedUsers(duplicatedUserID);
	}

}
