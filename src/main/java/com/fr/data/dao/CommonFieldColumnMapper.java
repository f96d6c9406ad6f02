package com.fr.data.dao;

import com.fr.data.core.db.tableObject.ColumnSize;

/**
 * Maps a plain field to a column of the given java.sql.Types type and size; an optional
 * FCValueMapper converts between field and column values. The nullable flag is kept with the
 * mapping; columns other than the key are created nullable, so rows stored before a column was
 * added stay valid.
 */
public class CommonFieldColumnMapper extends FieldColumnMapper {

    private static final long serialVersionUID = 1L;

    private final int sqlType;
    private final String columnName;
    private final ColumnSize columnSize;
    private final boolean nullable;
    private final FCValueMapper valueMapper;

    public CommonFieldColumnMapper(String fieldName, int sqlType, ColumnSize columnSize, boolean nullable) {
        // The column takes the same name as the field.
        this(fieldName, sqlType, fieldName, columnSize, nullable);
    }

    public CommonFieldColumnMapper(String fieldName, int sqlType, String columnName, ColumnSize columnSize, boolean nullable) {
        this(fieldName, sqlType, columnName, columnSize, nullable, null);
    }

    public CommonFieldColumnMapper(String fieldName, int sqlType, String columnName, ColumnSize columnSize,
                                   boolean nullable, FCValueMapper valueMapper) {
        super(fieldName);
        this.sqlType = sqlType;
        this.columnName = columnName;
        // A null size becomes 0, meaning no size is given.
        this.columnSize = columnSize == null ? new ColumnSize() : columnSize;
        this.nullable = nullable;
        this.valueMapper = valueMapper;
    }

    public int getSqlType() {
        return sqlType;
    }

    public String getColumnName() {
        return columnName;
    }

    public ColumnSize getColumnSize() {
        return columnSize;
    }

    public boolean isNullable() {
        return nullable;
    }

    /**
     * The column value for a field value: through the FCValueMapper if there is one, a DAOBean
     * by its id, anything else as it is.
     */
    Object toColumnValue(Object fieldValue, DataAccessObjectSession session) {
        if (valueMapper != null) {
            // The FCValueMapper takes precedence, even for a DAOBean value.
            return valueMapper.field2Value(fieldValue);
        }
        // A DAOBean is stored by its id, e.g. a bean with id 7 writes 7L.
        return fieldValue instanceof DAOBean ? Long.valueOf(((DAOBean) fieldValue).getId()) : fieldValue;
    }

    /**
     * The field value for a column value read from the database.
     */
    Object toFieldValue(Object columnValue, Class fieldType, DataAccessObjectSession session) {
        // Without an FCValueMapper the value is returned as read, with no conversion to fieldType.
        return valueMapper != null ? valueMapper.value2Field(columnValue) : columnValue;
    }

    /**
     * The column value to compare with when a query filters on this field; saves nothing.
     */
    Object toFilterValue(Object value) {
        // Unlike toColumnValue, a DAOBean is turned into its id before the FCValueMapper is
        // consulted.
        if (value instanceof DAOBean) {
            return Long.valueOf(((DAOBean) value).getId());
        }
        return valueMapper != null ? valueMapper.field2Value(value) : value;
    }
}
