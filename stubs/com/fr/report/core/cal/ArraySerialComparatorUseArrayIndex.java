// Stand-in for the report engine's comparator of calculated values.
package com.fr.report.core.cal;

import java.util.Comparator;

/**
 * Compares positions of an array of values by the values there: nulls first, numbers by size,
 * other values by their natural order or else their text.
 */
public class ArraySerialComparatorUseArrayIndex implements Comparator<Integer> {

    private final Object[] values;
    private final boolean ascending;

    public ArraySerialComparatorUseArrayIndex(Object[] values, boolean ascending) {
        this.values = values;
        this.ascending = ascending;
    }

    public int compare(Integer a, Integer b) {
        int result = compareValues(values[a], values[b]);
        return ascending ? result : -result;
    }

    /**
     * Compares two values: nulls first, numbers by size, values of one comparable class by
     * their natural order, others by their text.
     */
    public static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }
}
