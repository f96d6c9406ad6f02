package com.fr.stable;

import java.lang.reflect.Array;

/**
 * Null-safe helpers for arrays.
 */
public final class ArrayUtils {

    /** A shared empty string array. */
    public static final String[] EMPTY_STRING_ARRAY = new String[0];

    private ArrayUtils() {
    }

    /**
     * Joins two arrays into a new one of the first array's component type (the second's when
     * the first is null). A null array counts as empty; both null gives null.
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] addAll(T[] first, T[] second) {
        if (first == null) {
            // Cloned, so the caller never gets back an array it passed in.
            return second == null ? null : second.clone();
        }
        if (second == null) {
            return first.clone();
        }
        // The joined array takes the first array's runtime type; an item of second that doesn't
        // fit it throws ArrayStoreException, e.g. an Integer[] joined with an Object[] holding a
        // String.
        T[] joined = (T[]) Array.newInstance(first.getClass().getComponentType(), first.length + second.length);
        System.arraycopy(first, 0, joined, 0, first.length);
        System.arraycopy(second, 0, joined, first.length, second.length);
        return joined;
    }

    /**
     * @return whether the array holds an item equal to the value (null matches null)
     */
    public static boolean contains(Object[] array, Object value) {
        if (array == null) {
            return false;
        }
        for (Object item : array) {
            if (item == null ? value == null : item.equals(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return whether the array is null or has no items
     */
    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    /**
     * @return whether the array has at least one item
     */
    public static boolean isNotEmpty(Object[] array) {
        return !isEmpty(array);
    }

    /**
     * @param array any array, of objects or primitives
     * @return its length, 0 for null
     * @throws IllegalArgumentException if the object is not an array
     */
    public static int getLength(Object array) {
        // Array.getLength also takes primitive arrays, which a cast to Object[] would not.
        return array == null ? 0 : Array.getLength(array);
    }

    /**
     * @return the ints boxed, null for null
     */
    public static Integer[] toObject(int[] array) {
        if (array == null) {
            return null;
        }
        Integer[] boxed = new Integer[array.length];
        for (int i = 0; i < array.length; i++) {
            boxed[i] = array[i];
        }
        return boxed;
    }

    /**
     * @return the Integers unboxed, null for null
     * @throws NullPointerException if an item is null
     */
    public static int[] toPrimitive(Integer[] array) {
        if (array == null) {
            return null;
        }
        int[] plain = new int[array.length];
        for (int i = 0; i < array.length; i++) {
            plain[i] = array[i];
        }
        return plain;
    }
}
