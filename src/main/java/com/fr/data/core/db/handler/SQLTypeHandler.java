package com.fr.data.core.db.handler;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads the value of one column of the current row of a result set as a Java object.
 */
public interface SQLTypeHandler {

    /**
     * @param rs         the result set, on the row to read
     * @param columnType the java.sql.Types type of the column
     * @param index      the column index, starting at 1
     * @return the value, null for SQL NULL
     */
    Object getValue(ResultSet rs, int columnType, int index) throws SQLException;
}
