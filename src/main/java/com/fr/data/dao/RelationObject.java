package com.fr.data.dao;

import java.io.Serializable;
import java.util.Arrays;

/**
 * One relation: the ids (or loaded objects) of related objects, keyed by their classes, and the
 * id of the relation itself (-1 while it is not stored). With highStyle false, getValue gives
 * a related object's id as a Long; with highStyle true it gives the object itself.
 */
public class RelationObject implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Not final, because setId gives a relation its id once it is stored.
     */
    private long id;
    private final ClassArrayKey key;
    private final Object[] values;
    private final boolean highStyle;

    private RelationObject(long id, ClassArrayKey key, Object[] values, boolean highStyle) {
        // There must be exactly one value per class of the key, in the same order.
        if (values.length != key.size()) {
            throw new IllegalArgumentException("The key has " + key.size() + " classes but " + values.length + " values are given");
        }
        this.id = id;
        this.key = key;
        // The array is copied, but the objects in it are shared.
        this.values = values.clone();
        this.highStyle = highStyle;
    }

    public static RelationObject getInstance(long id, ClassArrayKey key, Object[] values, boolean highStyle) {
        return new RelationObject(id, key, values, highStyle);
    }

    /**
     * A new relation of the given objects, each keyed by its own class.
     */
    public static RelationObject getInstance(DAOBean... beans) {
        Class[] classes = new Class[beans.length];
        for (int i = 0; i < beans.length; i++) {
            classes[i] = beans[i].getClass();
        }
        // -1 marks the relation as not stored; ids are read from the beans when needed.
        return new RelationObject(-1, ClassArrayKey.getInstance(classes), beans, false);
    }

    public long getId() {
        return id;
    }

    void setId(long id) {
        this.id = id;
    }

    public ClassArrayKey getKey() {
        return key;
    }

    /**
     * The value for a class (see ClassArrayKey.indexOf for how the class is matched), or null.
     */
    public Object getValue(Class c) {
        int index = key.indexOf(c);
        if (index < 0) {
            return null;
        }
        Object v = values[index];
        // In low style a bean still comes back as its id, so callers always get a Long.
        return !highStyle && v instanceof DAOBean ? Long.valueOf(((DAOBean) v).getId()) : v;
    }

    /**
     * The id stored for a class, whether the value is an id or an object; null when none.
     */
    Long getIdValue(Class c) {
        int index = key.indexOf(c);
        return index < 0 ? null : idOf(values[index]);
    }

    static Long idOf(Object v) {
        if (v instanceof DAOBean) {
            return ((DAOBean) v).getId();
        }
        // Anything else, null included, has no id.
        return v instanceof Number ? Long.valueOf(((Number) v).longValue()) : null;
    }

    private Long[] ids() {
        Long[] ids = new Long[values.length];
        for (int i = 0; i < values.length; i++) {
            ids[i] = idOf(values[i]);
        }
        return ids;
    }

    /**
     * Equality ignores the relation's own id and highStyle. A relation of loaded objects equals
     * one of ids when the key and ids match, which is what lets sets drop duplicates.
     */
    public boolean equals(Object obj) {
        return obj instanceof RelationObject
                && key.equals(((RelationObject) obj).key)
                && Arrays.equals(ids(), ((RelationObject) obj).ids());
    }

    public int hashCode() {
        // Built from the key and ids only, to agree with equals.
        return key.hashCode() * 31 + Arrays.hashCode(ids());
    }

    public String toString() {
        return "RelationObject[id=" + id + ", " + Arrays.toString(key.getClasses()) + "=" + Arrays.toString(values) + "]";
    }
}
