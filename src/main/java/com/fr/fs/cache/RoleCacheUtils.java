/*
 * Static helpers that check and replace the privilege sets held in the RoleCacheInfo values of a
 * caller's role map. Checks look a role up by id and scan one set while holding that info's lock.
 * Refreshes clear and refill a set under the same lock, so a check waits instead of seeing a
 * half-filled set. Lookup by id calls map.get without locking the map, while lookup by name scans
 * the values while synchronized on the map. A missing role makes a check return false and a
 * refresh do nothing.
 */
package com.fr.fs.cache;

import com.fr.data.dao.RelationObject;
import com.fr.fs.base.entity.RoleDataConnectionPrivilege;
import com.fr.fs.base.entity.RoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.RoleESPrivilege;
import com.fr.fs.base.entity.RoleEntryPrivilege;
import com.fr.fs.base.entity.RoleHomePagePrivilege;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.RoleTemplatePrivilege;
import com.fr.general.ComparatorUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The privilege checks and refreshes the company and custom role caches share. Each works on
 * the cache's map of role id to RoleCacheInfo; a role that is not in the map is left alone and
 * holds no privilege. A role can be named by id or, for custom roles, by name.
 */
final class RoleCacheUtils {

    private RoleCacheUtils() {
    }

    /**
     * Linear scan by name: if two roles share a name, the first in the map's iteration order is
     * used. A null name returns null without taking the lock.
     */
    private static RoleCacheInfo find(Map<Long, RoleCacheInfo> map, String roleName) {
        if (roleName == null) {
            return null;
        }
        // The map lock is held only during the scan; the setter then locks the found info on its
        // own.
        synchronized (map) {
            for (RoleCacheInfo info : map.values()) {
                if (ComparatorUtils.equals(info.name, roleName)) {
                    return info;
                }
            }
        }
        return null;
    }

    // checks

    static boolean containModulePrivilege(Map<Long, RoleCacheInfo> map, long roleID, long moduleID) {
        // Read without locking the map; only the info object is locked below.
        RoleCacheInfo info = map.get(roleID);
        if (info == null) {
            return false;
        }
        synchronized (info) {
            for (RoleModulePrivilege privilege : info.moduleSet) {
                if (privilege.getModuleid() == moduleID) {
                    return true;
                }
            }
        }
        return false;
    }

    static boolean containHomePagePrivilege(Map<Long, RoleCacheInfo> map, long roleID, long homePageID) {
        RoleCacheInfo info = map.get(roleID);
        if (info == null) {
            return false;
        }
        synchronized (info) {
            for (RoleHomePagePrivilege privilege : info.homePagePrivilegeSet) {
                // A row for the home page whose view is 0 does not count.
                if (privilege.getHomePageId() == homePageID && privilege.getView() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when the role may view the entry, or may view everything (folder -1).
     */
    static boolean containEntryPrivilege(Map<Long, RoleCacheInfo> map, long roleID, int type, long entryID) {
        RoleCacheInfo info = map.get(roleID);
        if (info == null) {
            return false;
        }
        synchronized (info) {
            // The lookup keys carry no view flags; the flag is read from the stored privilege. A
            // stored privilege equal to the folder -1 key with view above 0 grants any type and id
            // asked for.
            EntryTypeAndID all = EntryTypeAndID.getInstance(0, -1);
            EntryTypeAndID wanted = EntryTypeAndID.getInstance(type, entryID);
            for (EntryTypeAndID privilege : info.entryPrivilegeSet) {
                if ((privilege.equals(wanted) || privilege.equals(all)) && privilege.getView() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    static boolean containPlatePrivilege(Map<Long, RoleCacheInfo> map, long roleID, long id, String plateName) {
        RoleCacheInfo info = map.get(roleID);
        if (info == null) {
            return false;
        }
        synchronized (info) {
            Set<String> ids = info.getPlatePrivilege(plateName);
            // Plate ids are kept as strings, so the numeric id is compared as its decimal text. A
            // plate never loaded for the role gives null and therefore false.
            return ids != null && ids.contains(String.valueOf(id));
        }
    }

    // refreshes

    static void refreshModulePrivileges(Map<Long, RoleCacheInfo> map, long roleID, Set<RoleModulePrivilege> privileges) {
        setModulePrivileges(map.get(roleID), privileges);
    }

    static void refreshModulePrivileges(Map<Long, RoleCacheInfo> map, String roleName, Set<RoleModulePrivilege> privileges) {
        setModulePrivileges(find(map, roleName), privileges);
    }

    private static void setModulePrivileges(RoleCacheInfo info, Set<RoleModulePrivilege> privileges) {
        if (info == null) {
            return;
        }
        synchronized (info) {
            // Clearing before adding makes the given set a full replacement, and passing null
            // leaves the role with no module privileges. The info keeps its own set and copies the
            // elements into it.
            info.moduleSet.clear();
            if (privileges != null) {
                info.moduleSet.addAll(privileges);
            }
        }
    }

    static void refreshHomePagePrivileges(Map<Long, RoleCacheInfo> map, long roleID, Set<RoleHomePagePrivilege> privileges) {
        setHomePagePrivileges(map.get(roleID), privileges);
    }

    static void refreshHomePagePrivileges(Map<Long, RoleCacheInfo> map, String roleName, Set<RoleHomePagePrivilege> privileges) {
        setHomePagePrivileges(find(map, roleName), privileges);
    }

    private static void setHomePagePrivileges(RoleCacheInfo info, Set<RoleHomePagePrivilege> privileges) {
        if (info == null) {
            return;
        }
        synchronized (info) {
            info.homePagePrivilegeSet.clear();
            if (privileges != null) {
                info.homePagePrivilegeSet.addAll(privileges);
            }
        }
    }

    static void refreshTemplatePrivileges(Map<Long, RoleCacheInfo> map, long roleID, Set<RoleTemplatePrivilege> privileges) {
        setTemplatePrivileges(map.get(roleID), privileges);
    }

    static void refreshTemplatePrivileges(Map<Long, RoleCacheInfo> map, String roleName, Set<RoleTemplatePrivilege> privileges) {
        setTemplatePrivileges(find(map, roleName), privileges);
    }

    private static void setTemplatePrivileges(RoleCacheInfo info, Set<RoleTemplatePrivilege> privileges) {
        if (info == null) {
            return;
        }
        synchronized (info) {
            info.templateSet.clear();
            if (privileges != null) {
                info.templateSet.addAll(privileges);
            }
        }
    }

    static void refreshDepAndCRolePrivileges(Map<Long, RoleCacheInfo> map, long roleID, Set<RoleDepAndCRolePrivilege> privileges) {
        setDepAndCRolePrivileges(map.get(roleID), privileges);
    }

    static void refreshDepAndCRolePrivileges(Map<Long, RoleCacheInfo> map, String roleName, Set<RoleDepAndCRolePrivilege> privileges) {
        setDepAndCRolePrivileges(find(map, roleName), privileges);
    }

    private static void setDepAndCRolePrivileges(RoleCacheInfo info, Set<RoleDepAndCRolePrivilege> privileges) {
        if (info == null) {
            return;
        }
        synchronized (info) {
            info.deptAndCustomRolePrivilegeSet.clear();
            if (privileges != null) {
                info.deptAndCustomRolePrivilegeSet.addAll(privileges);
            }
        }
    }

    static void refreshDataConnectionPrivileges(Map<Long, RoleCacheInfo> map, long roleID, Set<RoleDataConnectionPrivilege> privileges) {
        setDataConnectionPrivileges(map.get(roleID), privileges);
    }

    static void refreshDataConnectionPrivileges(Map<Long, RoleCacheInfo> map, String roleName, Set<RoleDataConnectionPrivilege> privileges) {
        setDataConnectionPrivileges(find(map, roleName), privileges);
    }

    private static void setDataConnectionPrivileges(RoleCacheInfo info, Set<RoleDataConnectionPrivilege> privileges) {
        if (info == null) {
            return;
        }
        synchronized (info) {
            info.dataConnectionSet.clear();
            if (privileges != null) {
                info.dataConnectionSet.addAll(privileges);
            }
        }
    }

    static void refreshESPrivileges(Map<Long, RoleCacheInfo> map, long roleID, Set<RoleESPrivilege> privileges) {
        RoleCacheInfo info = map.get(roleID);
        if (info == null) {
            return;
        }
        synchronized (info) {
            info.ESPrivilegeSet.clear();
            if (privileges != null) {
                for (RoleESPrivilege privilege : privileges) {
                    // Only type and entry id are kept; other fields of RoleESPrivilege are not
                    // copied.
                    info.ESPrivilegeSet.add(EntryTypeAndID.getInstance(privilege.getType(), privilege.getEntryID()));
                }
            }
        }
    }

    static void refreshPlatePrivileges(Map<Long, RoleCacheInfo> map, long roleID, Set<RelationObject> privileges, String plateName) {
        RoleCacheInfo info = map.get(roleID);
        if (info == null) {
            return;
        }
        synchronized (info) {
            // Only this plate's ids are replaced; other plates keep theirs.
            info.setPlatePrivilege(plateName, privileges);
        }
    }

    static void refreshEntryPrivileges(Map<Long, RoleCacheInfo> map, long roleID, Set<RoleEntryPrivilege> privileges) {
        setEntryPrivileges(map.get(roleID), privileges);
    }

    static void refreshEntryPrivileges(Map<Long, RoleCacheInfo> map, String roleName, Set<RoleEntryPrivilege> privileges) {
        setEntryPrivileges(find(map, roleName), privileges);
    }

    private static void setEntryPrivileges(RoleCacheInfo info, Set<RoleEntryPrivilege> privileges) {
        if (info == null) {
            return;
        }
        synchronized (info) {
            info.entryPrivilegeSet.clear();
            if (privileges != null) {
                for (RoleEntryPrivilege privilege : privileges) {
                    // The view, authorized and edit flags travel on the key. Insertion follows the
                    // given set's iteration order, which entryPrivilegeSet then keeps.
                    info.entryPrivilegeSet.add(EntryTypeAndID.getInstance(privilege.getType(), privilege.getEntryid(),
                            privilege.getView(), privilege.getAuthorized(), privilege.getEdit()));
                }
            }
        }
    }

    /**
     * Moves one entry privilege of the role (entries keep the order they are sorted in): the
     * privilege of entry movedID is taken out and put back right after that of entry afterID, or
     * first when the role has no privilege of afterID.
     */
    static void refreshEntryPrivileges(Map<Long, RoleCacheInfo> map, long roleID, int type, long movedID, long afterID) {
        RoleCacheInfo info = map.get(roleID);
        if (info == null) {
            return;
        }
        synchronized (info) {
            EntryTypeAndID movedKey = EntryTypeAndID.getInstance(type, movedID);
            EntryTypeAndID moved = null;
            List<EntryTypeAndID> rest = new ArrayList<EntryTypeAndID>();
            for (EntryTypeAndID privilege : info.entryPrivilegeSet) {
                if (privilege.equals(movedKey)) {
                    moved = privilege;
                } else {
                    rest.add(privilege);
                }
            }
            // If the role has no privilege for movedID, the order stays as it is.
            if (moved == null) {
                return;
            }
            // Example: with the order [A, B, C, D], moving D after A gives rest [A, B, C], and
            // indexOf(A) + 1 = 1 yields [A, D, B, C]. An unknown afterID gives -1 + 1 = 0, so the
            // moved privilege goes first.
            int index = rest.indexOf(EntryTypeAndID.getInstance(type, afterID)) + 1;
            rest.add(index, moved);
            // A LinkedHashSet cannot insert at a position, so a new set is built and assigned to
            // the field; anyone still holding the old set keeps the old order.
            info.entryPrivilegeSet = new LinkedHashSet<EntryTypeAndID>(rest);
        }
    }
}
