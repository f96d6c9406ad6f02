/*
 * Reads go through relations(), which wraps one relation of the role in a DAOHashSet. Each kind of
 * update passes an anonymous Kind to update(), which turns every list item into a new privilege of
 * the subclass's class and matches it against the stored ones. Plate updates bypass Kind and put
 * plain long ids into the plate's relation. Subclasses supply only mappers and classes, and every
 * public method here does nothing, or returns an empty set, for a negative role id.
 */
package com.fr.fs.control.dao.hsqldb;

import com.fr.data.dao.DAOHashSet;
import com.fr.data.dao.DataAccessObjectSession;
import com.fr.data.dao.RelationFCMapper;
import com.fr.data.dao.RelationObject;
import com.fr.fs.base.entity.RoleDataConnectionPrivilege;
import com.fr.fs.base.entity.RoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.RoleESPrivilege;
import com.fr.fs.base.entity.RoleEntryPrivilege;
import com.fr.fs.base.entity.RoleHomePagePrivilege;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.RoleTemplatePrivilege;
import com.fr.fs.cache.EntryTypeAndID;
import com.fr.fs.dao.PlatformDataAccessObject;
import com.fr.general.ComparatorUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The privileges of one kind of role (company or custom) in the platform's built-in database.
 * Each kind of privilege is a relation of the role, given by the subclass, whose privilege
 * objects are of the subclass's privilege classes. An update removes the privileges asked and
 * stores the ones added (replacing a privilege on the same item), in one transaction.
 */
public abstract class HSQLRoleDAO extends PlatformDataAccessObject {

    protected HSQLRoleDAO() {
    }

    /**
     * Each mapper names one relation of getRoleClass(). Reads and updates of that kind open it on
     * the role id.
     */
    protected abstract RelationFCMapper getEntryRelation();

    protected abstract RelationFCMapper getESRelation();

    protected abstract RelationFCMapper getDepAndCroleRelation();

    protected abstract RelationFCMapper getModuleRelation();

    protected abstract RelationFCMapper getHomePageRelation();

    protected abstract RelationFCMapper getTemplateRelation();

    protected abstract RelationFCMapper getDataConnectionRelation();

    /**
     * @return the relation of the role to the items of the plate, or null for an unknown plate
     */
    protected abstract RelationFCMapper getRelationFCMapperWithPlateName(String plateName);

    protected abstract Class getRoleClass();

    /**
     * newInstance calls the no-argument constructor of these classes, so each must have one.
     */
    protected abstract Class getRoleEntryPrivilegeClass();

    protected abstract Class getRoleESPrivilegeClass();

    protected abstract Class getRoleDepAndCrolePrivilegeClass();

    protected abstract Class getRoleModulePrivilegeClass();

    protected abstract Class getRoleHomePagePrivilegeClass();

    protected abstract Class getRoleTemplatePrivilegeClass();

    protected abstract Class getRoleDataConnectionPrivilegeClass();

    // reading

    public Set<RoleEntryPrivilege> getEntryPrivileges(long roleID) throws Exception {
        return relations(getEntryRelation(), roleID);
    }

    public Set<RoleESPrivilege> getESPrivileges(long roleID) throws Exception {
        return relations(getESRelation(), roleID);
    }

    public Set<RoleModulePrivilege> getModulePrivileges(long roleID) throws Exception {
        return relations(getModuleRelation(), roleID);
    }

    public Set<RoleHomePagePrivilege> getHomePagePrivileges(long roleID) throws Exception {
        return relations(getHomePageRelation(), roleID);
    }

    public Set<RoleDepAndCRolePrivilege> getDepAndCrolePrivileges(long roleID) throws Exception {
        return relations(getDepAndCroleRelation(), roleID);
    }

    public Set<RoleTemplatePrivilege> getTemplatePrivileges(long roleID) throws Exception {
        return relations(getTemplateRelation(), roleID);
    }

    public Set<RoleDataConnectionPrivilege> getDataConnectionPrivileges(long roleID) throws Exception {
        return relations(getDataConnectionRelation(), roleID);
    }

    public Set<RelationObject> getPrivilegesWithPlateName(long roleID, String plateName) throws Exception {
        RelationFCMapper mapper = getRelationFCMapperWithPlateName(plateName);
        // An unknown plate gives an empty set instead of reaching the store.
        if (mapper == null) {
            return new HashSet<RelationObject>();
        }
        return relations(mapper, roleID);
    }

    private Set relations(RelationFCMapper mapper, long roleID) {
        // A negative role id gives an empty set without creating a session.
        if (roleID < 0) {
            return new HashSet();
        }
        // The relation is opened on the role class and id, and toSet() returns its contents as a
        // Set.
        return new DAOHashSet(createSession(), mapper, getRoleClass(), roleID).toSet();
    }

    // writing

    /**
     * Makes a privilege object of the role's class from an item of an update, and tells two
     * privileges on the same item apart from others.
     */
    private interface Kind {
        /**
         * Builds a privilege of the subclass's class from one update item, whether that item is to
         * be added or removed.
         */
        Object create(Object item) throws Exception;

        /**
         * Decides whether two privileges cover the same item; fields such as view or edit are left
         * out, so a newer value replaces an older one.
         */
        boolean sameItem(Object stored, Object created);
    }

    public void updateEntryPrivileges(long roleID, List<EntryTypeAndID> addPrivileges, List<EntryTypeAndID> removePrivileges) throws Exception {
        // For example, adding type 1, entry 5 with edit set removes a stored type 1, entry 5
        // view-only privilege and stores the new one in its place.
        update(getEntryRelation(), roleID, addPrivileges, removePrivileges, new Kind() {
            public Object create(Object item) throws Exception {
                EntryTypeAndID entry = (EntryTypeAndID) item;
                RoleEntryPrivilege privilege = (RoleEntryPrivilege) newInstance(getRoleEntryPrivilegeClass());
                privilege.setType(entry.getType());
                privilege.setEntryid(entry.getId());
                privilege.setView(entry.getView());
                privilege.setAuthorized(entry.getAuthorized());
                privilege.setEdit(entry.getEdit());
                return privilege;
            }

            public boolean sameItem(Object stored, Object created) {
                RoleEntryPrivilege s = (RoleEntryPrivilege) stored;
                RoleEntryPrivilege c = (RoleEntryPrivilege) created;
                // Only type and entry id count here, so removing an entry removes it whatever
                // flags are stored.
                return s.getType() == c.getType() && s.getEntryid() == c.getEntryid();
            }
        });
    }

    public void updateESPrivileges(long roleID, List<EntryTypeAndID> addPrivileges, List<EntryTypeAndID> removePrivileges) throws Exception {
        update(getESRelation(), roleID, addPrivileges, removePrivileges, new Kind() {
            public Object create(Object item) throws Exception {
                EntryTypeAndID entry = (EntryTypeAndID) item;
                RoleESPrivilege privilege = (RoleESPrivilege) newInstance(getRoleESPrivilegeClass());
                privilege.setType(entry.getType());
                privilege.setEntryID(entry.getId());
                return privilege;
            }

            public boolean sameItem(Object stored, Object created) {
                RoleESPrivilege s = (RoleESPrivilege) stored;
                RoleESPrivilege c = (RoleESPrivilege) created;
                return s.getType() == c.getType() && s.getEntryID() == c.getEntryID();
            }
        });
    }

    public void updateModulePrivileges(long roleID, List<RoleModulePrivilege> addPrivileges, List<RoleModulePrivilege> removePrivileges) throws Exception {
        update(getModuleRelation(), roleID, addPrivileges, removePrivileges, new Kind() {
            public Object create(Object item) throws Exception {
                RoleModulePrivilege given = (RoleModulePrivilege) item;
                RoleModulePrivilege privilege = (RoleModulePrivilege) newInstance(getRoleModulePrivilegeClass());
                privilege.setModuleid(given.getModuleid());
                privilege.setView(given.getView());
                privilege.setAuthorized(given.getAuthorized());
                return privilege;
            }

            public boolean sameItem(Object stored, Object created) {
                // Module privileges are matched by module id alone.
                return ((RoleModulePrivilege) stored).getModuleid() == ((RoleModulePrivilege) created).getModuleid();
            }
        });
    }

    public void updateHomePagePrivileges(long roleID, List<RoleHomePagePrivilege> addPrivileges, List<RoleHomePagePrivilege> removePrivileges) throws Exception {
        update(getHomePageRelation(), roleID, addPrivileges, removePrivileges, new Kind() {
            public Object create(Object item) throws Exception {
                RoleHomePagePrivilege given = (RoleHomePagePrivilege) item;
                RoleHomePagePrivilege privilege = (RoleHomePagePrivilege) newInstance(getRoleHomePagePrivilegeClass());
                privilege.setHomePageId(given.getHomePageId());
                privilege.setView(given.getView());
                return privilege;
            }

            public boolean sameItem(Object stored, Object created) {
                return ((RoleHomePagePrivilege) stored).getHomePageId() == ((RoleHomePagePrivilege) created).getHomePageId();
            }
        });
    }

    public void updateTemplatePrivileges(long roleID, List<RoleTemplatePrivilege> addPrivileges, List<RoleTemplatePrivilege> removePrivileges) throws Exception {
        update(getTemplateRelation(), roleID, addPrivileges, removePrivileges, new Kind() {
            public Object create(Object item) throws Exception {
                RoleTemplatePrivilege privilege = (RoleTemplatePrivilege) newInstance(getRoleTemplatePrivilegeClass());
                // An item may be a privilege whose path is copied, or any other object whose
                // string form is used as the path.
                privilege.setPath(item instanceof RoleTemplatePrivilege ? ((RoleTemplatePrivilege) item).getPath() : String.valueOf(item));
                return privilege;
            }

            public boolean sameItem(Object stored, Object created) {
                return ComparatorUtils.equals(((RoleTemplatePrivilege) stored).getPath(), ((RoleTemplatePrivilege) created).getPath());
            }
        });
    }

    /**
     * The items are data connection names (or privileges holding them).
     */
    public void updateDataConnectionPrivileges(long roleID, List<String> addPrivileges, List<String> removePrivileges) throws Exception {
        update(getDataConnectionRelation(), roleID, addPrivileges, removePrivileges, new Kind() {
            public Object create(Object item) throws Exception {
                RoleDataConnectionPrivilege privilege = (RoleDataConnectionPrivilege) newInstance(getRoleDataConnectionPrivilegeClass());
                Object name = item;
                // A privilege item gives its name, and anything else is turned into its string
                // form.
                if (item instanceof RoleDataConnectionPrivilege) {
                    name = ((RoleDataConnectionPrivilege) item).getName();
                }
                privilege.setName(String.valueOf(name));
                return privilege;
            }

            public boolean sameItem(Object stored, Object created) {
                return ComparatorUtils.equals(((RoleDataConnectionPrivilege) stored).getName(), ((RoleDataConnectionPrivilege) created).getName());
            }
        });
    }

    /**
     * The items are "type" + "id" descriptions (a one-digit type: 0 a department, 1 a role), or
     * privileges.
     */
    public void updateDepAndCrolePrivilege(long roleID, List<String> addPrivileges, List<String> removePrivileges) throws Exception {
        update(getDepAndCroleRelation(), roleID, addPrivileges, removePrivileges, new Kind() {
            public Object create(Object item) throws Exception {
                RoleDepAndCRolePrivilege privilege = (RoleDepAndCRolePrivilege) newInstance(getRoleDepAndCrolePrivilegeClass());
                // A privilege item is copied field by field, and any other item is read as a
                // description.
                if (item instanceof RoleDepAndCRolePrivilege) {
                    privilege.setType(((RoleDepAndCRolePrivilege) item).getType());
                    privilege.setDeporcroleid(((RoleDepAndCRolePrivilege) item).getDeporcroleid());
                } else {
                    String description = String.valueOf(item);
                    // The first character is the type and the rest is the id. For example, "123"
                    // gives type 1 and id 23, so only one-digit types can be written this way, and
                    // an empty string throws.
                    privilege.setType(Character.digit(description.charAt(0), 10));
                    privilege.setDeporcroleid(Long.parseLong(description.substring(1)));
                }
                return privilege;
            }

            public boolean sameItem(Object stored, Object created) {
                RoleDepAndCRolePrivilege s = (RoleDepAndCRolePrivilege) stored;
                RoleDepAndCRolePrivilege c = (RoleDepAndCRolePrivilege) created;
                return s.getType() == c.getType() && s.getDeporcroleid() == c.getDeporcroleid();
            }
        });
    }

    /**
     * The items are the ids of the plate's items.
     */
    public void updatePlatePrivileges(long roleID, List<RoleEntryPrivilege> addPrivileges, List<RoleEntryPrivilege> removePrivileges,
                                      String plateName) throws Exception {
        RelationFCMapper mapper = getRelationFCMapperWithPlateName(plateName);
        // A negative role id or an unknown plate ends the call silently, with no session created.
        if (roleID < 0 || mapper == null) {
            return;
        }
        DataAccessObjectSession session = null;
        try {
            session = createSession();
            session.beginTransaction();
            DAOHashSet set = new DAOHashSet(session, mapper, getRoleClass(), roleID);
            if (removePrivileges != null) {
                for (Object id : removePrivileges) {
                    // Each item passes through its string form into a Long, so "42", Integer 42
                    // and Long 42 all become 42L, and text that isn't a whole number throws a
                    // NumberFormatException.
                    set.remove(Long.valueOf(String.valueOf(id)));
                }
            }
            // Removals run before additions, so an id in both lists ends up present.
            if (addPrivileges != null) {
                for (Object id : addPrivileges) {
                    set.add(Long.valueOf(String.valueOf(id)));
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

    private void update(RelationFCMapper mapper, long roleID, List addItems, List removeItems, Kind kind) throws Exception {
        if (roleID < 0) {
            return;
        }
        DataAccessObjectSession session = null;
        try {
            session = createSession();
            session.beginTransaction();
            // The relation is opened on this session, so its changes join the transaction
            // committed below.
            DAOHashSet set = new DAOHashSet(session, mapper, getRoleClass(), roleID);
            // This copy of the stored privileges lets Kind compare field values and drop matches
            // by index, with no second read.
            List stored = new ArrayList(set.toSet());
            if (removeItems != null) {
                for (Object item : removeItems) {
                    // The removal item is first built into a privilege, so matching uses the same
                    // fields as for additions.
                    removeSame(set, stored, kind.create(item), kind);
                }
            }
            if (addItems != null) {
                for (Object item : addItems) {
                    Object privilege = kind.create(item);
                    // Before adding, any stored privilege on the same item is removed. For
                    // example, if the list adds module 3 twice, the second add removes the first,
                    // so the role ends with one privilege per item.
                    removeSame(set, stored, privilege, kind);
                    set.add(privilege);
                    // The copy is kept in step with the set, so later items in this call also see
                    // privileges added earlier.
                    stored.add(privilege);
                }
            }
            // The commit runs only after every item has been applied, so one failing item leaves
            // the role as it was.
            session.commit();
        } catch (Exception e) {
            // The failure is rolled back through rollbackSession and rethrown to the caller.
            rollbackSession(session);
            throw e;
        } finally {
            closeSession(session);
        }
    }

    private static void removeSame(DAOHashSet set, List stored, Object privilege, Kind kind) {
        // The walk runs from the end so that removing index i leaves the indexes still to be
        // visited unchanged. Every match is removed, not just the first.
        for (int i = stored.size() - 1; i >= 0; i--) {
            if (kind.sameItem(stored.get(i), privilege)) {
                set.remove(stored.get(i));
                stored.remove(i);
            }
        }
    }

    private static Object newInstance(Class c) throws Exception {
        // Reflection calls the class's no-argument constructor. A missing or inaccessible
        // constructor throws, and update() then rolls back.
        return c.getDeclaredConstructor().newInstance();
    }
}
