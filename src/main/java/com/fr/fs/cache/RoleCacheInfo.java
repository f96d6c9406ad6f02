package com.fr.fs.cache;

import com.fr.data.dao.RelationObject;
import com.fr.fs.FSConfig;
import com.fr.fs.PlateFactory;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.RoleDataConnectionPrivilege;
import com.fr.fs.base.entity.RoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.RoleHomePagePrivilege;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.RoleTemplatePrivilege;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * What the role caches keep of one role: its name and each kind of privilege it holds. Entry
 * privileges keep their order. Readers and writers lock the info object itself.
 */
class RoleCacheInfo {

    /**
     * RoleCacheUtils reads and changes these fields while holding this object's lock.
     */
    String name;
    /**
     * Linked so the order survives; RoleCacheUtils moves entries within it.
     */
    Set<EntryTypeAndID> entryPrivilegeSet = new LinkedHashSet<EntryTypeAndID>();
    Set<EntryTypeAndID> ESPrivilegeSet = new HashSet<EntryTypeAndID>();
    Set<RoleModulePrivilege> moduleSet = new HashSet<RoleModulePrivilege>();
    Set<RoleHomePagePrivilege> homePagePrivilegeSet = new HashSet<RoleHomePagePrivilege>();
    Set<RoleDepAndCRolePrivilege> deptAndCustomRolePrivilegeSet = new HashSet<RoleDepAndCRolePrivilege>();
    Set<RoleTemplatePrivilege> templateSet = new HashSet<RoleTemplatePrivilege>();
    Set<RoleDataConnectionPrivilege> dataConnectionSet = new HashSet<RoleDataConnectionPrivilege>();

    /** Plate name to the ids (as strings) of that plate's items the role may use. */
    private final Map<String, Set<String>> platePrivileges = new HashMap<String, Set<String>>();

    /**
     * Loads the role's privileges of every plate from the role DAO.
     *
     * @param roleID  the role id
     * @param company true for a company role, false for a custom role
     */
    void addPrivileges4Plates(long roleID, boolean company) throws Exception {
        Iterator it = PlateFactory.plateNameIterator();
        // A null iterator means no plates, and nothing is loaded.
        while (it != null && it.hasNext()) {
            String plateName = (String) it.next();
            Set<RelationObject> relations = company
                    ? FSConfig.getProviderInstance().getControl().getCompanyRoleDAO().getPrivilegesWithPlateName(roleID, plateName)
                    : FSConfig.getProviderInstance().getControl().getCustomRoleDAO().getPrivilegesWithPlateName(roleID, plateName);
            setPlatePrivilege(plateName, relations);
        }
    }

    /**
     * @return the ids (as strings) the role may use in that plate, or null when none are known
     */
    Set<String> getPlatePrivilege(String plateName) {
        return platePrivileges.get(plateName);
    }

    /**
     * Replaces the role's privileges of one plate by the items the relations point at.
     */
    void setPlatePrivilege(String plateName, Set<RelationObject> relations) {
        // Kept in relation order, with repeated ids collapsed. An empty set is stored even for
        // null relations, so the plate then reads as known but empty.
        Set<String> ids = new LinkedHashSet<String>();
        if (relations != null) {
            for (RelationObject relation : relations) {
                Object id = itemOf(relation);
                if (id != null) {
                    // Stored as text, so checks must compare String.valueOf of the id: 42 matches
                    // only "42".
                    ids.add(String.valueOf(id));
                }
            }
        }
        platePrivileges.put(plateName, ids);
    }

    /**
     * The value of the relation's class that is not a role class: the plate item.
     */
    private static Object itemOf(RelationObject relation) {
        Class[] classes = relation.getKey().getClasses();
        // Searched from the last class. The first class that is neither null nor a role class
        // gives the value.
        for (int i = classes.length - 1; i >= 0; i--) {
            if (classes[i] != null && !isRoleClass(classes[i])) {
                return relation.getValue(classes[i]);
            }
        }
        return null;
    }

    private static boolean isRoleClass(Class c) {
        // Both directions count: subclasses of the role classes and their supertypes. So a class
        // declared as Object is skipped too.
        return CompanyRole.class.isAssignableFrom(c) || c.isAssignableFrom(CompanyRole.class)
                || CustomRole.class.isAssignableFrom(c) || c.isAssignableFrom(CustomRole.class);
    }
}
