package com.fr.data.impl.storeproc;

import com.fr.data.impl.EmbeddedTableData;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One named result of a stored procedure call, its rows held in memory.
 */
public class ProcedureDataModel implements DataModel, Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final String[] columnNames;
    private final List<Object[]> rows;

    /**
     * @param rows each row has one value per column
     */
    public ProcedureDataModel(String name, String[] columnNames, List<Object[]> rows) {
        this.name = name;
        this.columnNames = columnNames == null ? new String[0] : columnNames;
        this.rows = rows == null ? new ArrayList<Object[]>() : rows;
    }

    public String getName() {
        return name;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public String getColumnName(int colIndex) throws TableDataException {
        if (colIndex < 0 || colIndex >= columnNames.length) {
            throw new TableDataException("No column " + colIndex + " in " + name);
        }
        return columnNames[colIndex];
    }

    public int getRowCount() {
        return rows.size();
    }

    public Object getValueAt(int rowIndex, int colIndex) throws TableDataException {
        if (rowIndex < 0 || rowIndex >= rows.size() || colIndex < 0 || colIndex >= columnNames.length) {
            throw new TableDataException("No value at row " + rowIndex + ", column " + colIndex + " in " + name);
        }
        return rows.get(rowIndex)[colIndex];
    }

    /**
     * Copies the columns and rows into the embedded data set; a column's class is that of its
     * first value that is not null (Object when all are null).
     */
    public void trans2TableData(EmbeddedTableData tableData) {
        for (int col = 0; col < columnNames.length; col++) {
            Class clazz = Object.class;
            for (Object[] row : rows) {
                if (col < row.length && row[col] != null) {
                    clazz = row[col].getClass();
                    break;
                }
            }
            tableData.addColumn(columnNames[col], clazz);
        }
        for (Object[] row : rows) {
            tableData.addRow(Arrays.asList(row));
        }
    }

    public String toString() {
        return "ProcedureDataModel[" + name + ", " + rows.size() + " rows]";
    }
}
