/*
 * Keeps an in-memory map from custom role id to a RoleCacheInfo holding the role's name and its
 * privilege sets, filled lazily from the custom-role DAO. Every public reader first calls
 * initCache, which loads all roles only while the map is empty, then copies the requested set out
 * while holding the entry's monitor. Each role's privileges come either from
 * TableDataCustomRoleDAO by role name or from the configured DAO by id, depending on the id. The
 * refresh and contain methods hand the shared map to RoleCacheUtils. cacheNew and removeCache
 * serialise on per-id locks from IDLockCreator, while bulk reloads lock the whole map.
 */
package com.fr.fs.cache;

import com.fr.data.dao.RelationObject;
import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.RoleDataConnectionPrivilege;
import com.fr.fs.base.entity.RoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.RoleESPrivilege;
import com.fr.fs.base.entity.RoleEntryPrivilege;
import com.fr.fs.base.entity.RoleHomePagePrivilege;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.RoleTemplatePrivilege;
import com.fr.fs.control.dao.tabledata.TableDataCustomRoleDAO;
import com.fr.json.JSONException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CustomRoleCache {
    /**
     * Keyed by role id. An empty map doubles as the "not loaded" flag checked by initCache.
     * Hashtable's own methods synchronize on the table, so code inside synchronized (ROLE_MAP)
     * excludes every single get, put and remove for as long as it runs.
     */
    private static final Map<Long, RoleCacheInfo> ROLE_MAP = new Hashtable<Long, RoleCacheInfo>(128);

    /**
     * Supplies the per-id monitor used by cacheNew and removeCache, so that work on one role id
     * does not need the whole map's lock.
     */
    private static final IDLockCreator CUSTOM_ROLE_ID_LOCK_CREATOR = new IDLockCreator();

    /**
     * A load failure is swallowed here, so this returns false both for an unknown id and when the
     * cache could not be loaded.
     */
    public static boolean containCache(long customroleid) {
        try {
            initCache();
        } catch (Exception ignore) {
        }
        return ROLE_MAP.containsKey(customroleid);
    }

    public static void initCache() throws Exception {
        synchronized (ROLE_MAP) {
            // Loading happens only when nothing is cached. If the DAO returns no roles, the map
            // stays empty and every later reader queries findAll again.
            if (ROLE_MAP.isEmpty()) {
                try {
                    List list = (List) FSConfig.getProviderInstance().getControl().getCustomRoleDAO()
                            .findAll();

                    if (list != null) {
                        // The raw list's elements are cast to CustomRole. Any other element type
                        // throws ClassCastException, which clears the map below.
                        for (Object aList : list) {
                            CustomRole customrole1 = (CustomRole) aList;
                            CustomRoleCache.cache(customrole1);
                        }
                    }
                } catch (Exception e1) {
                    // A role that fails midway would otherwise leave a partly filled map that is
                    // non-empty and would never be reloaded. Clearing keeps the map
                    // all-or-nothing, and the next caller retries from scratch.
                    ROLE_MAP.clear();
                    throw e1;
                }
            }
        }
    }

    /**
     * Null roles are skipped. A role id that repeats in the list replaces the earlier entry, so
     * the last one wins.
     */
    private static void cache(CustomRole customrole) throws Exception {
        if (customrole != null) {
            RoleCacheInfo cacheInfo = createSRoleCacheInfo(customrole);
            ROLE_MAP.put(customrole.getId(), cacheInfo);
        }
    }

    /**
     * Adds a name-only entry for a role that is not cached yet. An existing entry is never
     * overwritten.
     */
    public static void cacheNew(CustomRole customrole) throws Exception {
        if (customrole != null) {
            // Runs before taking the per-id lock. If the map was empty, this loads every role,
            // possibly including this one, in which case the containsKey check returns early.
            initCache();
            Object key = CUSTOM_ROLE_ID_LOCK_CREATOR.getIDLock(customrole.getId());

            try {
                synchronized (key) {
                    // The check and the put happen under the same id lock, so two concurrent
                    // cacheNew calls for one id insert only one entry.
                    if (ROLE_MAP.containsKey(customrole.getId())) {
                        return;
                    }

                    // Only the name is set. The privilege collections are whatever a fresh
                    // RoleCacheInfo starts with until a refresh method fills them.
                    RoleCacheInfo customroleinfo = new RoleCacheInfo();
                    customroleinfo.name = customrole.getRolename();
                    ROLE_MAP.put(customrole.getId(), customroleinfo);
                }
            } finally {
                // Runs even if the put throws, so every getIDLock call is matched by a
                // releaseIDLock.
                CUSTOM_ROLE_ID_LOCK_CREATOR.releaseIDLock();
            }
        }
    }

    /**
     * Returns null when the id is unknown or the initial load failed.
     */
    public static String getSRoleName(long customRoleId) {
        try {
            initCache();
        } catch (Exception ignore) {
        }
        String name = null;
        RoleCacheInfo cacheInfo = ROLE_MAP.get(customRoleId);
        if (cacheInfo != null) {
            // Locks the same entry monitor that refreshCustomRoleName writes under, so the name
            // read here is not taken mid-update.
            synchronized (cacheInfo) {
                name = cacheInfo.name;
            }
        }
        return name;
    }

    /**
     * Builds a complete entry: name first, then each privilege category in turn. Any DAO exception
     * propagates to initCache, which then discards the whole load.
     */
    private static RoleCacheInfo createSRoleCacheInfo(CustomRole customrole) throws Exception {
        RoleCacheInfo cacheInfo = new RoleCacheInfo();
        cacheInfo.name = customrole.getRolename();
        cacheCustomRoleEntryPrivileges(customrole, cacheInfo);
        cacheCustomRoleESPrivileges(customrole, cacheInfo);
        cacheCustomRoleModulePrivileges(customrole, cacheInfo);
        cacheCustomRoleHomePagePrivileges(customrole, cacheInfo);
        cacheCustomRoleDeptAndCustomRolePrivileges(customrole, cacheInfo);
        cacheCustomRoleTemplatePrivileges(customrole, cacheInfo);
        cacheCustomRoleDataConnectionPrivileges(customrole, cacheInfo);
        // Plate privileges are attached by id after the DAO-backed sets. The boolean passed is
        // fixed at false here.
        cacheInfo.addPrivileges4Plates(customrole.getId(), false);
        return cacheInfo;
    }

    // Roles with id <= -1000 come from table data and are looked up by name
    private static void cacheCustomRoleEntryPrivileges(CustomRole customrole, RoleCacheInfo cacheInfo) throws Exception {
        // For example, id -1000 goes to TableDataCustomRoleDAO with the role name, while id -999
        // or 5 goes to the configured DAO with the id. A null result leaves the set untouched.
        Set es = (customrole.getId() <= -1000L) ?
                TableDataCustomRoleDAO.getInstance().getEntryPrivileges(customrole.getRolename()) :
                FSConfig.getProviderInstance().getControl().getCustomRoleDAO().getEntryPrivileges(customrole.getId());
        if (es != null) {
            for (Object e : es) {
                RoleEntryPrivilege rolePrivilege = (RoleEntryPrivilege) e;
                // Each stored privilege is turned into an EntryTypeAndID carrying its type, entry
                // id and view, authorized and edit values.
                cacheInfo.entryPrivilegeSet.add(
                        EntryTypeAndID.getInstance(
                                rolePrivilege.getType(),
                                rolePrivilege.getEntryid(),
                                rolePrivilege.getView(),
                                rolePrivilege.getAuthorized(),
                                rolePrivilege.getEdit())
                );
            }
        }
    }

    private static void cacheCustomRoleESPrivileges(CustomRole customrole, RoleCacheInfo cacheInfo) throws Exception {
        // Unlike the other categories, ES privileges are always fetched by id from the configured
        // DAO, even for ids at or below -1000.
        Set es = FSConfig.getProviderInstance().getControl().getCustomRoleDAO().getESPrivileges(customrole.getId());

        if (es != null) {
            for (Object e : es) {
                RoleESPrivilege privilege = (RoleESPrivilege) e;
                cacheInfo.ESPrivilegeSet.add(EntryTypeAndID.getInstance(privilege.getType(), privilege.getEntryID()));
            }
        }
    }

    private static void cacheCustomRoleModulePrivileges(CustomRole customrole, RoleCacheInfo cacheInfo) throws Exception {
        Set ms = (customrole.getId() <= -1000L) ?
                TableDataCustomRoleDAO.getInstance().getModulePrivileges(customrole.getRolename()) :
                FSConfig.getProviderInstance().getControl().getCustomRoleDAO().getModulePrivileges(customrole.getId());

        if (ms != null) {
            for (Object m : ms) {
                RoleModulePrivilege privilege = (RoleModulePrivilege) m;
                // The privilege entities are added unchanged. This differs from entry and ES
                // privileges, which are turned into EntryTypeAndID values.
                cacheInfo.moduleSet.add(privilege);
            }
        }
    }

    private static void cacheCustomRoleHomePagePrivileges(CustomRole customrole, RoleCacheInfo cacheInfo) throws Exception {
        Set is = (customrole.getId() <= -1000L) ?
                TableDataCustomRoleDAO.getInstance().getHomePagePrivileges(customrole.getRolename()) :
                FSConfig.getProviderInstance().getControl().getCustomRoleDAO().getHomePagePrivileges(customrole.getId());
        if (is != null) {
            for (Object i : is) {
                RoleHomePagePrivilege privilege = (RoleHomePagePrivilege) i;
                cacheInfo.homePagePrivilegeSet.add(privilege);
            }
        }
    }

    private static void cacheCustomRoleDeptAndCustomRolePrivileges(CustomRole customrole, RoleCacheInfo cacheInfo) throws Exception {
        Set is = (customrole.getId() <= -1000L) ?
                TableDataCustomRoleDAO.getInstance().getDepAndCrolePrivileges(customrole.getRolename()) :
                FSConfig.getProviderInstance().getControl().getCustomRoleDAO().getDepAndCrolePrivileges(customrole.getId());

        if (is != null) {
            for (Object i : is) {
                RoleDepAndCRolePrivilege privilege = (RoleDepAndCRolePrivilege) i;
                cacheInfo.deptAndCustomRolePrivilegeSet.add(privilege);
            }
        }
    }

    private static void cacheCustomRoleTemplatePrivileges(CustomRole customrole, RoleCacheInfo cacheInfo) throws Exception {
        Set is = (customrole.getId() <= -1000L) ?
                TableDataCustomRoleDAO.getInstance().getTemplatePrivileges(customrole.getRolename()) :
                FSConfig.getProviderInstance().getControl().getCustomRoleDAO().getTemplatePrivileges(customrole.getId());

        if (is != null) {
            for (Object i : is) {
                RoleTemplatePrivilege privilege = (RoleTemplatePrivilege) i;
                cacheInfo.templateSet.add(privilege);
            }
        }
    }

    private static void cacheCustomRoleDataConnectionPrivileges(CustomRole customrole, RoleCacheInfo cacheInfo) throws Exception {
        Set is = (customrole.getId() <= -1000L) ?
                TableDataCustomRoleDAO.getInstance().getDataConnectionPrivileges(customrole.getRolename()) :
                FSConfig.getProviderInstance().getControl().getCustomRoleDAO().getDataConnectionPrivileges(customrole.getId());

        if (is != null) {
            for (Object i : is) {
                RoleDataConnectionPrivilege privilege = (RoleDataConnectionPrivilege) i;
                cacheInfo.dataConnectionSet.add(privilege);
            }
        }
    }

    /**
     * Holding the map's lock across clear and reload means no other Hashtable call runs between
     * them. The synchronized block in initCache simply re-enters this same monitor.
     */
    public static void reInitCache() throws Exception {
        synchronized (ROLE_MAP) {
            ROLE_MAP.clear();
            CustomRoleCache.initCache();
        }
    }

    /**
     * Only empties the map. The next reader that calls initCache reloads every role from the DAO.
     */
    public static void clearCache() {
        synchronized (ROLE_MAP) {
            ROLE_MAP.clear();
        }
    }

    /**
     * Does not call initCache. If this removes the last entry, the map becomes empty and the next
     * reader reloads every role.
     */
    public static void removeCache(long customroleid) {
        Object key = CUSTOM_ROLE_ID_LOCK_CREATOR.getIDLock(customroleid);

        try {
            synchronized (key) {
                ROLE_MAP.remove(customroleid);
            }
        } finally {
            CUSTOM_ROLE_ID_LOCK_CREATOR.releaseIDLock();
        }
    }

    /**
     * Passes each cached entry's fields back through EntryTypeAndID.getInstance into a new list,
     * so the list the caller gets is not the cached set itself.
     */
    public static List<EntryTypeAndID> getAllEntryPrivileges(long customRoleId) {
        try {
            initCache();
        } catch (Exception ignore) {
        }
        RoleCacheInfo cacheInfo = ROLE_MAP.get(customRoleId);
        List<EntryTypeAndID> list = new ArrayList<EntryTypeAndID>();
        if (cacheInfo != null) {
            synchronized (cacheInfo) {
                Iterator iterator = cacheInfo.entryPrivilegeSet.iterator();
                while (iterator.hasNext()) {
                    EntryTypeAndID entryTypeAndID = (EntryTypeAndID) iterator.next();
                    list.add(EntryTypeAndID.getInstance(entryTypeAndID.getType(), entryTypeAndID.getId(),
                            entryTypeAndID.getView(), entryTypeAndID.getAuthorized(), entryTypeAndID.getEdit()));
                }
            }
        }
        return list;
    }

    /**
     * Unlike the list getters, this returns the cached dataConnectionSet object itself rather than
     * filling a new collection. A fresh empty HashSet is returned only when the role is not
     * cached.
     */
    public static Set<RoleDataConnectionPrivilege> getAllDataConnectionPrivileges(long customRoleId) {
        try {
            initCache();
        } catch (Exception ignore) {
        }
        RoleCacheInfo cacheInfo = ROLE_MAP.get(customRoleId);
        Set<RoleDataConnectionPrivilege> privilegeSet = new HashSet<RoleDataConnectionPrivilege>();
        if (cacheInfo != null) {
            synchronized (cacheInfo) {
                privilegeSet = cacheInfo.dataConnectionSet;
            }
        }
        return privilegeSet;
    }

    public static List<RoleTemplatePrivilege> getAllTemplatePrivileges(long customRoleId) {
        try {
            initCache();
        } catch (Exception ignore) {
        }
        RoleCacheInfo cacheInfo = ROLE_MAP.get(customRoleId);
        List<RoleTemplatePrivilege> list = new ArrayList<RoleTemplatePrivilege>();
        if (cacheInfo != null) {
            synchronized (cacheInfo) {
                for (Object o : cacheInfo.templateSet) {
                    RoleTemplatePrivilege rolePrivilege = (RoleTemplatePrivilege) o;
                    list.add(rolePrivilege);
                }
            }
        }
        return list;
    }

    public static List<RoleDepAndCRolePrivilege> getAllDepAndCRolePrivileges(long customRoleId) {
        try {
            initCache();
        } catch (Exception ignore) {
        }
        RoleCacheInfo cacheInfo = ROLE_MAP.get(customRoleId);
        List<RoleDepAndCRolePrivilege> list = new ArrayList<RoleDepAndCRolePrivilege>();
        if (cacheInfo != null) {
            synchronized (cacheInfo) {
                for (Object o : cacheInfo.deptAndCustomRolePrivilegeSet) {
                    RoleDepAndCRolePrivilege rolePrivilege = (RoleDepAndCRolePrivilege) o;
                    list.add(rolePrivilege);
                }
            }
        }
        return list;
    }

    public static List<String> getAllDepAndCRolePrivilegeDescriptions(long customRoleId) {
        try {
            initCache();
        } catch (Exception ignore) {
        }
        RoleCacheInfo cacheInfo = ROLE_MAP.get(customRoleId);
        List<String> list = new ArrayList<String>();
        if (cacheInfo != null) {
            synchronized (cacheInfo) {
                for (Object o : cacheInfo.deptAndCustomRolePrivilegeSet) {
                    RoleDepAndCRolePrivilege rolePrivilege = (RoleDepAndCRolePrivilege) o;
                    // Type and id are joined as strings with no separator. For example, type 1 and
                    // id 42 give "142".
                    list.add(rolePrivilege.getType() + "" + rolePrivilege.getDeporcroleid());
                }
            }
        }
        return list;
    }

    /**
     * With generateJSONObject true, the list holds the privilege entities. With false, it holds
     * the same type-plus-id strings as getAllDepAndCRolePrivilegeDescriptions.
     */
    public static List getAllDepAndCRolePrivileges(long customRoleId, boolean generateJSONObject) throws JSONException {
        try {
            initCache();
        } catch (Exception ignore) {
        }
        RoleCacheInfo cacheInfo = ROLE_MAP.get(customRoleId);
        List list = new ArrayList();
        if (cacheInfo != null) {
            synchronized (cacheInfo) {
                for (Object o : cacheInfo.deptAndCustomRolePrivilegeSet) {
                    RoleDepAndCRolePrivilege rolePrivilege = (RoleDepAndCRolePrivilege) o;
                    if (generateJSONObject) {
                        list.add(rolePrivilege);
                    } else {
                        list.add(rolePrivilege.getType() + "" + rolePrivilege.getDeporcroleid());
                    }
                }
            }
        }
        return list;
    }

    public static List<String> getAllESPrivilegeDescriptions(long customRoleId) {
        try {
            initCache();
        } catch (Exception ignore) {
        }
        RoleCacheInfo cacheInfo = ROLE_MAP.get(customRoleId);
        List<String> list = new ArrayList<String>();
        if (cacheInfo != null) {
            synchronized (cacheInfo) {
                Iterator iterator = cacheInfo.ESPrivilegeSet.iterator();
                while (iterator.hasNext()) {
                    EntryTypeAndID entryTypeAndID = (EntryTypeAndID) iterator.next();
                    // Same joined type-plus-id string form as the dept and role descriptions.
                    list.add(entryTypeAndID.getType() + "" + entryTypeAndID.getId());
                }
            }
        }
        return list;
    }

    public static List<RoleModulePrivilege> getAllModulePrivileges(long customRoleId) {
        try {
            initCache();
        } catch (Exception ignore) {
        }
        RoleCacheInfo cacheInfo = ROLE_MAP.get(customRoleId);
        List<RoleModulePrivilege> list = new ArrayList<RoleModulePrivilege>();
        if (cacheInfo != null) {
            synchronized (cacheInfo) {
                for (Object privilege : cacheInfo.moduleSet) {
                    RoleModulePrivilege modulePrivilege = (RoleModulePrivilege) privilege;
                    list.add(modulePrivilege);
                }
            }
        }
        return list;
    }

    public static List<RoleHomePagePrivilege> getAllHomePagePrivileges(long customRoleId) {
        try {
            initCache();
        } catch (Exception ignore) {
        }
        RoleCacheInfo roleCacheInfo = ROLE_MAP.get(customRoleId);
        List<RoleHomePagePrivilege> privileges = new ArrayList<RoleHomePagePrivilege>();
        if (roleCacheInfo != null) {
            synchronized (roleCacheInfo) {
                for (Object privilege : roleCacheInfo.homePagePrivilegeSet) {
                    RoleHomePagePrivilege homePagePrivilege = (RoleHomePagePrivilege) privilege;
                    // Only home-page privileges whose view value is positive are returned. A view
                    // of 0 or below is left out.
                    if (homePagePrivilege.getView() > 0L) {
                        privileges.add(homePagePrivilege);
                    }
                }
            }
        }
        return privileges;
    }

    public static List<String> getAllPrivilegesWithPlateName(long customRoleId, String plateName) {
        try {
            initCache();
        } catch (Exception ignore) {
        }
        RoleCacheInfo cacheInfo = ROLE_MAP.get(customRoleId);
        List<String> privileges = new ArrayList<String>();
        if (cacheInfo != null) {
            synchronized (cacheInfo) {
                // Returning null inside the synchronized block still releases the monitor on
                // return.
                Set privilegesWithPlate = cacheInfo.getPlatePrivilege(plateName);
                if (privilegesWithPlate == null) {
                    // A missing plate gives null, but a missing role gives an empty list, so
                    // callers can tell the two cases apart.
                    return null;
                }
                for (Object privilege : privilegesWithPlate) {
                    privileges.add((String) privilege);
                }
            }
        }
        return privileges;
    }

    /**
     * Does not call initCache and ignores ids that are not cached. Before the first load, the
     * rename has no effect on the cache.
     */
    public static void refreshCustomRoleName(long roleId, String roleName) {
        RoleCacheInfo cacheInfo = ROLE_MAP.get(roleId);
        if (cacheInfo != null) {
            synchronized (cacheInfo) {
                cacheInfo.name = roleName;
            }
        }
    }

    /**
     * This and the following refresh methods pass the live map to RoleCacheUtils without calling
     * initCache first. The String overloads identify the role by name rather than by id.
     */
    public static void refreshModulePrivileges(long customroleid, Set<RoleModulePrivilege> privileges) {
        RoleCacheUtils.refreshModulePrivileges(ROLE_MAP, customroleid, privileges);
    }

    public static void refreshModulePrivileges(String rolename, Set<RoleModulePrivilege> privileges) {
        RoleCacheUtils.refreshModulePrivileges(ROLE_MAP, rolename, privileges);
    }

    public static void refreshHomePagePrivileges(long customroleid, Set<RoleHomePagePrivilege> privileges) {
        RoleCacheUtils.refreshHomePagePrivileges(ROLE_MAP, customroleid, privileges);
    }

    public static void refreshHomePagePrivileges(String rolename, Set<RoleHomePagePrivilege> privileges) {
        RoleCacheUtils.refreshHomePagePrivileges(ROLE_MAP, rolename, privileges);
    }

    public static void refreshPrivilegesWithPlateName(long roleId, Set<RelationObject> privileges, String plateName) {
        RoleCacheUtils.refreshPlatePrivileges(ROLE_MAP, roleId, privileges, plateName);
    }

    public static void refreshEntryPrivileges(long customroleid, Set<RoleEntryPrivilege> newRolePrivileges) {
        RoleCacheUtils.refreshEntryPrivileges(ROLE_MAP, customroleid, newRolePrivileges);
    }

    public static void refreshEntryPrivileges(String rolename, Set<RoleEntryPrivilege> newRolePrivileges) {
        RoleCacheUtils.refreshEntryPrivileges(ROLE_MAP, rolename, newRolePrivileges);
    }

    public static void refreshTemplatePrivileges(long customroleid, Set<RoleTemplatePrivilege> privileges) {
        RoleCacheUtils.refreshTemplatePrivileges(ROLE_MAP, customroleid, privileges);
    }

    public static void refreshTemplatePrivileges(String rolename, Set<RoleTemplatePrivilege> privileges) {
        RoleCacheUtils.refreshTemplatePrivileges(ROLE_MAP, rolename, privileges);
    }

    public static void refreshDepAndCRolePrivileges(long customroleid, Set<RoleDepAndCRolePrivilege> privileges) {
        RoleCacheUtils.refreshDepAndCRolePrivileges(ROLE_MAP, customroleid, privileges);
    }

    public static void refreshDepAndCRolePrivileges(String rolename, Set<RoleDepAndCRolePrivilege> privileges) {
        RoleCacheUtils.refreshDepAndCRolePrivileges(ROLE_MAP, rolename, privileges);
    }

    public static void refreshDataConnectionPrivileges(long customroleid, Set<RoleDataConnectionPrivilege> privileges) {
        RoleCacheUtils.refreshDataConnectionPrivileges(ROLE_MAP, customroleid, privileges);
    }

    public static void refreshDataConnectionPrivileges(String rolename, Set<RoleDataConnectionPrivilege> privileges) {
        RoleCacheUtils.refreshDataConnectionPrivileges(ROLE_MAP, rolename, privileges);
    }

    public static void refreshESPrivileges(long customroleid, Set<RoleESPrivilege> esPrivilege) {
        RoleCacheUtils.refreshESPrivileges(ROLE_MAP, customroleid, esPrivilege);
    }

    /**
     * The contain checks also skip initCache and work on whatever the map holds at the time.
     */
    public static boolean containModulePrivilege(long customroleid, long moduleId) {
        return RoleCacheUtils.containModulePrivilege(ROLE_MAP, customroleid, moduleId);
    }

    public static boolean containHomePagePrivilege(long customroleid, long homePageId) {
        return RoleCacheUtils.containHomePagePrivilege(ROLE_MAP, customroleid, homePageId);
    }

    public static boolean containPlatePrivilege(long roleid, long entryId, String plate) {
        return RoleCacheUtils.containPlatePrivilege(ROLE_MAP, roleid, entryId, plate);
    }

    public static boolean containEntryPrivilege(long customroleid, int type, long id) {
        return RoleCacheUtils.containEntryPrivilege(ROLE_MAP, customroleid, type, id);
    }

    /**
     * Targets one entry privilege by type and id with a new authorized value, instead of replacing
     * the whole set.
     */
    public static void refreshEntryPrivileges(long customroleid, int type, long id, long authorized) {
        RoleCacheUtils.refreshEntryPrivileges(ROLE_MAP, customroleid, type, id, authorized);
    }
}
