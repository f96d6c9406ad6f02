package com.fr.data.dao;

import com.fr.data.core.db.tableObject.ColumnSize;

/**
 * Maps a field holding another mapped object to a column holding that object's id. Saving the
 * owner saves (or updates) the referenced object first; loading the owner loads it by id. A
 * field of a number type keeps the plain id.
 */
public class CompatiableIDFCMapper extends CommonFieldColumnMapper {

    private static final long serialVersionUID = 1L;

    private final Class referencedClass;

    public CompatiableIDFCMapper(Class referencedClass, String fieldName, int sqlType, String columnName,
                                 ColumnSize columnSize, boolean nullable) {
        super(fieldName, sqlType, columnName, columnSize, nullable);
        this.referencedClass = referencedClass;
    }

    public Class getReferencedClass() {
        return referencedClass;
    }

    Object toColumnValue(Object fieldValue, DataAccessObjectSession session) {
        // A number is taken to be an id already, so nothing is saved.
        if (fieldValue == null || fieldValue instanceof Number) {
            return fieldValue;
        }
        // Saved before its id is read, so a new object has an id to store.
        session.saveOrUpdate(fieldValue);
        return idOf(fieldValue);
    }

    Object toFieldValue(Object columnValue, Class fieldType, DataAccessObjectSession session) {
        if (columnValue == null) {
            return null;
        }
        // Whatever numeric type the column comes back as, it is reduced to a long id.
        long id = ((Number) FieldColumnMapper.convert(columnValue, Long.class)).longValue();
        // Number and primitive fields get the id itself, e.g. a long field gets 7.
        if (Number.class.isAssignableFrom(fieldType) || fieldType.isPrimitive()) {
            return id;
        }
        // A negative id, such as the -1 of an unsaved DAOBean, loads nothing and gives null.
        return id < 0 ? null : session.load(referencedClass, id);
    }

    Object toFilterValue(Object value) {
        // Filtering reads the id without saving the object.
        return value == null || value instanceof Number ? value : idOf(value);
    }

    private static Long idOf(Object bean) {
        if (bean instanceof DAOBean) {
            return ((DAOBean) bean).getId();
        }
        // Objects that are not a DAOBean are read through a field named id; without such a field
        // the id is null.
        java.lang.reflect.Field f = FieldColumnMapper.findField(bean.getClass(), "id");
        try {
            return f == null ? null : (Long) FieldColumnMapper.convert(f.get(bean), Long.class);
        } catch (IllegalAccessException e) {
            throw new DAOException(e.getMessage(), e);
        }
    }
}
