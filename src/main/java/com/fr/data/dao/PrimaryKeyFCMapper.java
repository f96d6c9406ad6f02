package com.fr.data.dao;

import com.fr.data.core.db.tableObject.ColumnSize;

/**
 * Maps the id field to the primary key column. When generated is true, saving an object whose
 * id is negative gives it the next free id; otherwise the object must bring its own id.
 */
public class PrimaryKeyFCMapper extends CommonFieldColumnMapper {

    private static final long serialVersionUID = 1L;

    private final boolean generated;

    public PrimaryKeyFCMapper(String fieldName, int sqlType, ColumnSize columnSize) {
        // Short form: the column is named as the field, not nullable, and the id is generated.
        this(fieldName, sqlType, fieldName, columnSize, false, true);
    }

    public PrimaryKeyFCMapper(String fieldName, int sqlType, ColumnSize columnSize, boolean nullable, boolean generated) {
        this(fieldName, sqlType, fieldName, columnSize, nullable, generated);
    }

    public PrimaryKeyFCMapper(String fieldName, int sqlType, String columnName, ColumnSize columnSize,
                              boolean nullable, boolean generated) {
        super(fieldName, sqlType, columnName, columnSize, nullable);
        this.generated = generated;
    }

    public boolean isGenerated() {
        return generated;
    }

    /**
     * The id of a mapped object, -1 when it has none.
     */
    long getId(Object bean) {
        Object v = getFieldValue(bean);
        // A null or non-numeric field reads as -1, the same as an object with no id.
        return v instanceof Number ? ((Number) v).longValue() : -1L;
    }
}
