package com.fr.data.impl;

import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.stable.Primitive;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helpers for the rows that data models keep: values detached from the database, and value indexes
 * of a column.
 */
public final class RowValues {

    private RowValues() {
    }

    /**
     * Replaces values that live only while the query is open (large objects) by plain values, so
     * the row can be kept after the connection is closed.
     */
    static Object[] detach(Object[] row) throws TableDataException {
        // The array is changed in place and returned.
        for (int i = 0; i < row.length; i++) {
            try {
                row[i] = readLargeObject(row[i]);
                // Values that are not Serializable become their text, so the row can be written
                // with ObjectOutputStream.
                if (row[i] != null && !(row[i] instanceof Serializable)) {
                    row[i] = row[i].toString();
                }
            } catch (SQLException e) {
                throw new TableDataException("Reading a large object failed: " + e.getMessage(), e);
            }
        }
        return row;
    }

    /**
     * Reads a large text or binary object into memory so it outlives the connection; any other
     * value is returned as it is.
     */
    public static Object readLargeObject(Object value) throws SQLException {
        if (value instanceof Clob) {
            Clob clob = (Clob) value;
            // Positions in a Clob or Blob start at 1. The int cast limits one value to 2^31-1
            // characters or bytes.
            return clob.getSubString(1, (int) clob.length());
        }
        if (value instanceof Blob) {
            Blob blob = (Blob) value;
            return blob.getBytes(1, (int) blob.length());
        }
        return value;
    }

    /**
     * The key a value is indexed under: numbers of any class with the same value, and text
     * holding that number, share a key (1, 1L, 1.0 and "1"); null and Primitive.NULL give null.
     */
    static String key(Object value) {
        if (value == null || value == Primitive.NULL) {
            return null;
        }
        // Numbers and text are trimmed before parsing, so " 1" and "1" share a key.
        String text = value instanceof Number || value instanceof String ? value.toString().trim() : value.toString();
        if (value instanceof Number || value instanceof String) {
            try {
                BigDecimal number = new BigDecimal(text);
                // Zero in any form ("0.00", -0.0) gives "0". toPlainString keeps 100 as "100"
                // instead of "1E+2", and 1.50 and "1.5" both give "1.5".
                return number.signum() == 0 ? "0" : number.stripTrailingZeros().toPlainString();
            } catch (NumberFormatException notANumber) {
                // Text that is not a number keeps its untrimmed form, so " a" and "a" get
                // different keys.
                return value.toString();
            }
        }
        return text;
    }

    /**
     * Builds the index of a column: for each key the indexes of the rows holding it, in row order.
     */
    static Map<String, int[]> buildIndex(DataModel model, int columnIndex) throws TableDataException {
        Map<String, List<Integer>> lists = new HashMap<String, List<Integer>>();
        int rowCount = model.getRowCount();
        for (int row = 0; row < rowCount; row++) {
            String key = key(model.getValueAt(row, columnIndex));
            // Null values get no key and are not indexed, so looking up null finds no rows.
            if (key != null) {
                List<Integer> rows = lists.get(key);
                if (rows == null) {
                    rows = new ArrayList<Integer>();
                    lists.put(key, rows);
                }
                rows.add(row);
            }
        }
        // Each list is turned into an int array, keeping the rows in ascending order.
        Map<String, int[]> index = new HashMap<String, int[]>();
        for (Map.Entry<String, List<Integer>> entry : lists.entrySet()) {
            List<Integer> rows = entry.getValue();
            int[] array = new int[rows.size()];
            for (int i = 0; i < array.length; i++) {
                array[i] = rows.get(i);
            }
            index.put(entry.getKey(), array);
        }
        return index;
    }
}
