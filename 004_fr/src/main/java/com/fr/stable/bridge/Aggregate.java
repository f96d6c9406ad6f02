/*
 * Pairs an array of file paths with an optional Transmitter, and equals and hashCode cover both
 * fields.
 */
package com.fr.stable.bridge;

import com.fr.stable.ArrayUtils;

import java.util.Arrays;

/**
 * 文件聚合类
 */
public class Aggregate {

    private String[] files;
    private Transmitter transmitter;

    public Aggregate(String[] files) {
        this(files, null);
    }

    public Aggregate(String[] files, Transmitter transmitter) {
        this.files = files;
        this.transmitter = transmitter;
    }

    public String[] getFiles() {
        // A null array is returned as an empty one, so callers can loop over the result without a
        // null check.
        return files == null ? ArrayUtils.EMPTY_STRING_ARRAY : files;
    }

    public Transmitter getTransmitter(){
        return this.transmitter;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Aggregate aggregate = (Aggregate) o;

        // Compares the stored arrays, so a null array and an empty one are unequal here even
        // though getFiles returns the same empty array for both.
        if (!Arrays.equals(files, aggregate.files)) return false;
        if (transmitter != null ? !transmitter.equals(aggregate.transmitter) : aggregate.transmitter != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = files != null ? Arrays.hashCode(files) : 0;
        result = 31 * result + (transmitter != null ? transmitter.hashCode() : 0);
        return result;
    }
}
