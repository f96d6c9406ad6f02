package com.fr.data.dao;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.sql.Clob;
import java.util.Date;

/**
 * Maps one field of a mapped class to how it is stored: a column of the class's table or a
 * relation. Fields are read and written by reflection, so mapped classes need no accessors.
 */
public abstract class FieldColumnMapper implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String fieldName;

    protected FieldColumnMapper(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }

    /**
     * The field of that name in the class or one of its super classes, or null.
     */
    static Field findField(Class c, String name) {
        // The first class declaring the name wins, so a subclass field hides a super class field
        // of the same name. The search stops before Object.
        for (Class k = c; k != null && k != Object.class; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField(name);
                // Lets private fields be read and written without accessors.
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the super class
            }
        }
        return null;
    }

    /**
     * Looked up from the bean's runtime class on each call, so instances of subclasses also find
     * fields declared in super classes.
     */
    Field field(Class c) {
        Field f = findField(c, fieldName);
        if (f == null) {
            throw new DAOException("No field " + fieldName + " in " + c.getName());
        }
        return f;
    }

    Object getFieldValue(Object bean) {
        try {
            return field(bean.getClass()).get(bean);
        } catch (IllegalAccessException e) {
            throw new DAOException(e.getMessage(), e);
        }
    }

    /**
     * Sets the field, converting the value to the field's type; null leaves primitives alone.
     */
    void setFieldValue(Object bean, Object value) {
        Field f = field(bean.getClass());
        Object v = convert(value, f.getType());
        // A char field given an empty string also ends here and keeps its old value.
        if (v == null && f.getType().isPrimitive()) {
            return;
        }
        try {
            f.set(bean, v);
        } catch (IllegalAccessException e) {
            throw new DAOException(e.getMessage(), e);
        }
    }

    /**
     * Converts a value read from JDBC to a Java type: numbers, booleans, strings, dates.
     */
    static Object convert(Object v, Class type) {
        if (v == null || type.isInstance(v)) {
            return v;
        }
        try {
            if (v instanceof Clob) {
                Clob clob = (Clob) v;
                // Clob positions start at 1, so this reads the whole text.
                v = clob.getSubString(1, (int) clob.length());
                if (type.isInstance(v)) {
                    return v;
                }
            }
        } catch (Exception e) {
            throw new DAOException(e.getMessage(), e);
        }
        if (type == String.class) {
            return v.toString();
        }
        if (type == long.class || type == Long.class) {
            // Strings are trimmed and parsed. An unparsable one throws NumberFormatException, not
            // DAOException.
            return v instanceof Number ? ((Number) v).longValue() : Long.valueOf(v.toString().trim());
        }
        if (type == int.class || type == Integer.class) {
            return v instanceof Number ? ((Number) v).intValue() : Integer.valueOf(v.toString().trim());
        }
        if (type == short.class || type == Short.class) {
            return v instanceof Number ? ((Number) v).shortValue() : Short.valueOf(v.toString().trim());
        }
        // Numbers are narrowed as by a Java cast, e.g. 300 becomes 44.
        if (type == byte.class || type == Byte.class) {
            return v instanceof Number ? ((Number) v).byteValue() : Byte.valueOf(v.toString().trim());
        }
        if (type == double.class || type == Double.class) {
            return v instanceof Number ? ((Number) v).doubleValue() : Double.valueOf(v.toString().trim());
        }
        if (type == float.class || type == Float.class) {
            return v instanceof Number ? ((Number) v).floatValue() : Float.valueOf(v.toString().trim());
        }
        if (type == boolean.class || type == Boolean.class) {
            // Any non-zero number is true, e.g. 2. Strings other than "true" in any case are
            // false.
            return v instanceof Number ? ((Number) v).intValue() != 0 : Boolean.valueOf(v.toString().trim());
        }
        if (type == char.class || type == Character.class) {
            String s = v.toString();
            return s.length() == 0 ? null : s.charAt(0);
        }
        // Rebuilt from epoch millis so the field gets its declared Date subtype. A Timestamp's
        // nanos below the millisecond are dropped.
        if (v instanceof Date && Date.class.isAssignableFrom(type)) {
            long time = ((Date) v).getTime();
            if (type == java.sql.Timestamp.class) {
                return new java.sql.Timestamp(time);
            }
            if (type == java.sql.Date.class) {
                return new java.sql.Date(time);
            }
            return new Date(time);
        }
        // Other types pass through unconverted. Field.set then throws IllegalArgumentException if
        // the type does not fit.
        return v;
    }
}
