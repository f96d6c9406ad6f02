package com.fr.data.dao;

import java.io.Serializable;
import java.util.Arrays;

/**
 * An ordered list of classes used as the key of a RelationObject's values.
 */
public final class ClassArrayKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Class[] classes;

    private ClassArrayKey(Class[] classes) {
        // Cloned on the way in and out, so a caller cannot change a key after it is put in a hash
        // map.
        this.classes = classes.clone();
    }

    public static ClassArrayKey getInstance(Class[] classes) {
        return new ClassArrayKey(classes == null ? new Class[0] : classes);
    }

    public Class[] getClasses() {
        return classes.clone();
    }

    public int size() {
        return classes.length;
    }

    /**
     * Position of a class: the same class first, then a super or sub class, then a class whose
     * simple name is the same ignoring case; -1 when none.
     */
    public int indexOf(Class c) {
        // Identity is checked over the whole array first, so an exact class wins over an earlier
        // related one.
        for (int i = 0; i < classes.length; i++) {
            if (classes[i] == c) {
                return i;
            }
        }
        for (int i = 0; i < classes.length; i++) {
            // Related in either direction: for [Number], both indexOf(Integer.class) and
            // indexOf(Object.class) give 0.
            if (c != null && classes[i] != null && (classes[i].isAssignableFrom(c) || c.isAssignableFrom(classes[i]))) {
                return i;
            }
        }
        for (int i = 0; i < classes.length; i++) {
            // The last resort matches simple names only, so classes named Item in different
            // packages match each other.
            if (c != null && classes[i] != null && classes[i].getSimpleName().equalsIgnoreCase(c.getSimpleName())) {
                return i;
            }
        }
        return -1;
    }

    public boolean equals(Object obj) {
        // Needs the same classes in the same order; the looser matching of indexOf does not apply
        // here.
        return obj instanceof ClassArrayKey && Arrays.equals(classes, ((ClassArrayKey) obj).classes);
    }

    public int hashCode() {
        return Arrays.hashCode(classes);
    }
}
