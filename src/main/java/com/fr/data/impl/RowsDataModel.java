package com.fr.data.impl;

import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;

/**
 * A data model that gives all rows of another one and carries a chosen set of its row indexes,
 * the rows that a calculation should use.
 */
public class RowsDataModel implements DataModel {

    private final DataModel source;
    private final int[] rows;

    /**
     * @param source the rows
     * @param rows   the chosen row indexes of the source
     */
    public RowsDataModel(DataModel source, int[] rows) {
        this.source = source;
        this.rows = rows == null ? new int[0] : rows.clone();
    }

    /**
     * @return the chosen row indexes
     */
    public int[] getRows() {
        return rows.clone();
    }

    public int getColumnCount() throws TableDataException {
        return source.getColumnCount();
    }

    public String getColumnName(int colIndex) throws TableDataException {
        return source.getColumnName(colIndex);
    }

    public int getRowCount() throws TableDataException {
        return source.getRowCount();
    }

    public Object getValueAt(int rowIndex, int colIndex) throws TableDataException {
        return source.getValueAt(rowIndex, colIndex);
    }
}
