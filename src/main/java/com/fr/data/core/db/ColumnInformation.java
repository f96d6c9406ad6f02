/*
 * Holds one result column's description in final fields set once by the constructor, with no
 * setters. toString renders it as the name, type name and size in brackets.
 */
package com.fr.data.core.db;

import java.io.Serializable;

/**
 * The name, java.sql.Types type, database type name and size of one column of a query result.
 */
public class ColumnInformation implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String columnName;
    private final int columnType;
    private final String columnTypeName;
    /**
     * When built by DBUtils from result metadata, this is the column's precision, or its display
     * size when the precision is zero or less.
     */
    private final int columnSize;

    public ColumnInformation(String columnName, int columnType, String columnTypeName, int columnSize) {
        this.columnName = columnName;
        this.columnType = columnType;
        this.columnTypeName = columnTypeName;
        this.columnSize = columnSize;
    }

    public String getColumnName() {
        return columnName;
    }

    public int getColumnType() {
        return columnType;
    }

    public String getColumnTypeName() {
        return columnTypeName;
    }

    public int getColumnSize() {
        return columnSize;
    }

    /**
     * For example, a column "id" with type name INTEGER and size 10 reads as "id INTEGER(10)".
     */
    public String toString() {
        return columnName + " " + columnTypeName + "(" + columnSize + ")";
    }
}
