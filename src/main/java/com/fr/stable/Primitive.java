package com.fr.stable;

import java.io.Serializable;

/**
 * Special values of calculation: NULL (no value, shown as empty) and NOFILTER (no filter).
 */
public final class Primitive implements Serializable {

    private static final long serialVersionUID = 1L;

    /** No value; shown as an empty text. */
    public static final Primitive NULL = new Primitive("NULL", "");
    /** Asks for no filtering at all. */
    public static final Primitive NOFILTER = new Primitive("NOFILTER", "NOFILTER");

    private final String name;
    private final String text;

    private Primitive(String name, String text) {
        this.name = name;
        this.text = text;
    }

    /**
     * Keeps the constants single after deserialization.
     */
    private Object readResolve() {
        // Any name other than "NULL" gives NOFILTER. Since the constructor is private, these two
        // are the only instances, and == comparisons still hold after deserialization.
        return "NULL".equals(name) ? NULL : NOFILTER;
    }

    @Override
    public String toString() {
        // NULL prints as an empty text, and NOFILTER prints as its name.
        return text;
    }
}
