package com.fr.cache.list;

import java.util.Arrays;

/**
 * A growable list of primitive ints.
 */
public class IntList {

    private static final int CACHED_RANGE = 1024;
    private static int[] rangeCache = new int[0];

    private int[] data = new int[8];
    private int size = 0;

    /**
     * Returns the ints 0, 1, ..., count - 1. Small ranges are copies of one shared cache.
     *
     * @param count how many ints, 0 or less gives an empty array
     * @return a new array of the range
     */
    public static int[] getRangeFromCache(int count) {
        if (count <= 0) {
            return new int[0];
        }
        if (count <= CACHED_RANGE) {
            synchronized (IntList.class) {
                if (rangeCache.length < count) {
                    rangeCache = range(CACHED_RANGE);
                }
                return Arrays.copyOf(rangeCache, count);
            }
        }
        return range(count);
    }

    private static int[] range(int count) {
        int[] range = new int[count];
        for (int i = 0; i < count; i++) {
            range[i] = i;
        }
        return range;
    }

    /**
     * @return how many ints the list holds
     */
    public int size() {
        return size;
    }

    /**
     * @param index the position, 0 to size - 1
     * @return the int there
     */
    public int get(int index) {
        checkIndex(index, size);
        return data[index];
    }

    /**
     * Inserts an int, moving the later ones up.
     *
     * @param index the position, 0 to size
     * @param value the int
     */
    public void add(int index, int value) {
        checkIndex(index, size + 1);
        if (size == data.length) {
            data = Arrays.copyOf(data, data.length * 2);
        }
        System.arraycopy(data, index, data, index + 1, size - index);
        data[index] = value;
        size++;
    }

    /**
     * Removes the int at a position, moving the later ones down.
     *
     * @param index the position, 0 to size - 1
     * @return the int removed
     */
    public int remove(int index) {
        checkIndex(index, size);
        int value = data[index];
        System.arraycopy(data, index + 1, data, index, size - index - 1);
        size--;
        return value;
    }

    private static void checkIndex(int index, int bound) {
        if (index < 0 || index >= bound) {
            throw new IndexOutOfBoundsException("Index: " + index + ", bound: " + bound);
        }
    }

    @Override
    public String toString() {
        return Arrays.toString(Arrays.copyOf(data, size));
    }
}
