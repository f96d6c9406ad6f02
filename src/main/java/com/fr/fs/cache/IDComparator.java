/*
 * Stateless singleton comparator for numeric ids.
 */
package com.fr.fs.cache;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders ids (Long or any number) by value.
 */
public class IDComparator implements Comparator, Serializable {

    private static final long serialVersionUID = 1L;

    private static final IDComparator INSTANCE = new IDComparator();

    public static IDComparator getInstance() {
        return INSTANCE;
    }

    private IDComparator() {
    }

    @Override
    public int compare(Object o1, Object o2) {
        // Both sides go through longValue, so Long 5 and Integer 5 compare equal, and a Double
        // loses its fraction.
        return Long.compare(((Number) o1).longValue(), ((Number) o2).longValue());
    }

    private Object readResolve() {
        return INSTANCE;
    }
}
