package com.fr.fs.privilege.base;

import com.fr.fs.base.entity.RoleTemplatePrivilege;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.EntryTypeAndID;
import com.fr.fs.control.UserControl;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Reads the platform's privilege sets: a user's privilege on an entry, edit and template
 * privileges, and the users who may view an entry.
 */
public class FSPrivilegeTools {

    private static final FSPrivilegeTools INSTANCE = new FSPrivilegeTools();

    private FSPrivilegeTools() {
    }

    public static FSPrivilegeTools getInstance() {
        return INSTANCE;
    }

    /**
     * @param privileges a user's entry privileges, or null when nothing is to be checked
     * @param entry      the entry (type and id)
     * @return the entry with the view, design and edit values of the privilege on it: all 1 for
     *         a null set, all 0 when the set has no privilege on the entry
     */
    public EntryTypeAndID getEntryPrivilege(Set privileges, EntryTypeAndID entry) {
        if (privileges == null) {
            // A null set means nothing is to be checked, so view, design and edit are all 1.
            return EntryTypeAndID.getInstance(entry.getType(), entry.getId(), 1, 1, 1);
        }
        EntryTypeAndID found = find(privileges, entry);
        if (found == null) {
            return EntryTypeAndID.getInstance(entry.getType(), entry.getId(), 0, 0, 0);
        }
        // A new entry is built with the found values, so the caller never gets the set's own
        // object.
        return EntryTypeAndID.getInstance(entry.getType(), entry.getId(), found.getView(), found.getAuthorized(), found.getEdit());
    }

    /**
     * @param privileges a user's entry privileges, may be null
     * @param entry      the folder or entry (type and id)
     * @return whether the privileges allow editing the entry (or the entries of the folder)
     */
    public boolean hasFolderEditPrivilege(Set privileges, EntryTypeAndID entry) {
        if (privileges == null) {
            return false;
        }
        EntryTypeAndID found = find(privileges, entry);
        // Only an edit value above 0 counts. Unlike getEntryPrivilege, a null set grants nothing
        // here.
        return found != null && found.getEdit() > 0;
    }

    /**
     * @param path       the path of a template
     * @param privileges a user's template privileges, may be null
     * @return whether one of the privileges is on the template
     */
    public boolean hasPageOrWritePrivilege(String path, Set privileges) {
        if (privileges == null) {
            return false;
        }
        for (Object o : privileges) {
            // Paths must match exactly. Elements of other classes are skipped.
            if (o instanceof RoleTemplatePrivilege && ComparatorUtils.equals(path, ((RoleTemplatePrivilege) o).getPath())) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param entryId the entry's type digit followed by its id, such as "142" for file entry 42
     * @return the users who may view the entry, as objects with "id" (a Long), "username" and
     *         "realname"
     * @throws Exception if the users or their privileges can't be read
     */
    public JSONArray getEntryUsers(String entryId) throws Exception {
        JSONArray users = new JSONArray();
        if (entryId == null || entryId.length() < 2) {
            return users;
        }
        // For example, "142" gives type 1 and id 42. A first character that is not a digit gives
        // type -1, and a rest that is not a number throws NumberFormatException.
        EntryTypeAndID entry = EntryTypeAndID.getInstance(Character.digit(entryId.charAt(0), 10), Long.parseLong(entryId.substring(1)));
        UserControl control = UserControl.getInstance();
        List all = control.findAllUser();
        // A null user list gives an empty array.
        for (int i = 0; all != null && i < all.size(); i++) {
            User user = (User) all.get(i);
            Set privileges = control.getAllEntryPrivileges(user.getId());
            // A user whose set is null is left out, though getEntryPrivilege would grant a null
            // set full view.
            if (privileges != null && getEntryPrivilege(privileges, entry).getView() > 0) {
                JSONObject jo = new JSONObject();
                jo.put("id", Long.valueOf(user.getId()));
                jo.put("username", user.getUsername());
                jo.put("realname", user.getRealname());
                users.put(jo);
            }
        }
        return users;
    }

    private static EntryTypeAndID find(Set privileges, EntryTypeAndID entry) {
        for (Iterator it = privileges.iterator(); it.hasNext(); ) {
            Object o = it.next();
            // The first element equal to the asked entry is returned.
            if (entry.equals(o)) {
                return (EntryTypeAndID) o;
            }
        }
        return null;
    }
}
