package com.fr.base;

import com.fr.general.ComparatorUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Records which named entries (connections or data sets) were changed and by whom, and which
 * changes of one user clash with those of another.
 * <p>
 * Change codes: -1 added, 1 deleted, 2 modified. Warning codes, for an entry a user changes after
 * another user: 0 both added or modified it (the later value is kept under a new name), 1 the
 * later change is a deletion (it is dropped: the entry is gone already, or the other change
 * stays), 2 the later change adds or modifies what the other deleted (the later value is kept).
 */
public class ModifiedTable implements Serializable {

    /**
     * The only change code the warnings depend on; added and modified are handled alike.
     */
    private static final int DELETED = 1;

    private static final int CONFLICT = 0;
    private static final int DROP_DELETION = 1;
    private static final int KEEP_LATER = 2;

    private final Map<String, Integer> modifiedMap = new LinkedHashMap<String, Integer>();
    /**
     * Order plays no part here, so a plain HashMap serves.
     */
    private final Map<String, String> modifierMap = new HashMap<String, String>();
    private final Map<String, Integer> waringMap = new LinkedHashMap<String, Integer>();

    /**
     * @return name to change code of every changed entry
     */
    public Map<String, Integer> getModifiedMap() {
        return modifiedMap;
    }

    /**
     * @return name to warning code of every entry changed by two users
     */
    public Map<String, Integer> getWaringMap() {
        return waringMap;
    }

    /**
     * Records a change of an entry.
     */
    public void modifyTable(String name, int code) {
        modifiedMap.put(name, code);
    }

    /**
     * Records who changed an entry.
     */
    public void modiferTable(String name, String userID) {
        modifierMap.put(name, userID);
    }

    /**
     * Adds the changes of a user. An entry that another user changed already gets a warning;
     * the change of this user is then recorded in its place.
     */
    public void update(ModifiedTable changes, String userID) {
        if (changes == null) {
            return;
        }
        for (Map.Entry<String, Integer> entry : changes.modifiedMap.entrySet()) {
            String name = entry.getKey();
            int code = entry.getValue();
            Integer earlier = modifiedMap.get(name);
            String earlierUser = modifierMap.get(name);
            // A warning needs an earlier change by a known, different user; a user changing an
            // entry again replaces the record without one.
            if (earlier != null && earlierUser != null && !ComparatorUtils.equals(earlierUser, userID)) {
                waringMap.put(name, warningOf(earlier, code));
            }
            // The later change is recorded even after a warning, with this user as modifier.
            modifiedMap.put(name, code);
            modifierMap.put(name, userID);
        }
    }

    private static int warningOf(int earlier, int later) {
        // Deletion is checked first: any later deletion gives 1, whatever came before, such as
        // modified then deleted.
        if (later == DELETED) {
            return DROP_DELETION;
        }
        // For example, deleted then modified gives 2, and modified then modified, or added then
        // modified, gives 0.
        return earlier == DELETED ? KEEP_LATER : CONFLICT;
    }

    /**
     * Forgets every change, user and warning.
     */
    public void clear() {
        modifiedMap.clear();
        // Users are forgotten too, so a change after clear raises no warning.
        modifierMap.clear();
        waringMap.clear();
    }
}
