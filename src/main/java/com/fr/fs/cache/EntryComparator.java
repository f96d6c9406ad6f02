/*
 * Stateless singleton comparator for entry keys.
 */
package com.fr.fs.cache;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders entry keys (EntryTypeAndID) by type, then by id.
 */
public class EntryComparator implements Comparator, Serializable {

    private static final long serialVersionUID = 1L;

    private static final EntryComparator INSTANCE = new EntryComparator();

    public static EntryComparator getInstance() {
        return INSTANCE;
    }

    private EntryComparator() {
    }

    @Override
    public int compare(Object o1, Object o2) {
        EntryTypeAndID e1 = (EntryTypeAndID) o1;
        EntryTypeAndID e2 = (EntryTypeAndID) o2;
        if (e1.getType() != e2.getType()) {
            // Type decides first: a type 0 key sorts before a type 3 key whatever their ids.
            return e1.getType() < e2.getType() ? -1 : 1;
        }
        return Long.compare(e1.getId(), e2.getId());
    }

    /**
     * Deserialization hands back the shared instance instead of a copy.
     */
    private Object readResolve() {
        return INSTANCE;
    }
}
