package com.fr.data;

import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.stable.Primitive;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

/**
 * A name space that resolves the column names of a data model to the values of one of its rows,
 * so a formula can be evaluated for each row in turn.
 */
public class SingleRowNameSpace extends AbstractNameSpace {

    private final DataModel dataModel;
    private int rowIndex;
    private Object[] rowValues;

    /**
     * @param dataModel the rows
     * @param rowIndex  the current row, -1 for none yet
     * @param rowValues the values of the current row when already read, else null
     */
    public SingleRowNameSpace(DataModel dataModel, int rowIndex, Object[] rowValues) {
        this.dataModel = dataModel;
        this.rowIndex = rowIndex;
        this.rowValues = rowValues;
    }

    public DataModel getDataModel() {
        return dataModel;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    /**
     * Moves to another row; its values are read from the data model.
     */
    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
        // Drops the values of the old row so they aren't read for the new one.
        this.rowValues = null;
    }

    /**
     * @return the value of the named column in the current row (Primitive.NULL for an empty
     * value), or null when the name is no column or there is no current row
     */
    @Override
    public Object getVariable(Object name, CalculatorProvider calculator) {
        // A negative index means there is no current row.
        if (name == null || dataModel == null || rowIndex < 0) {
            return null;
        }
        try {
            // The column is found by name on every lookup, with a linear scan of the columns.
            int columnIndex = columnIndex(name.toString());
            if (columnIndex < 0) {
                return null;
            }
            // The given values are used when they cover the column; a shorter array falls back to
            // the data model.
            Object value = rowValues != null && columnIndex < rowValues.length
                    ? rowValues[columnIndex] : dataModel.getValueAt(rowIndex, columnIndex);
            // Primitive.NULL tells an empty cell apart from a name that is no column, which gives
            // null.
            return value == null ? Primitive.NULL : value;
        } catch (TableDataException e) {
            // A failed read counts as unresolved, like an unknown name.
            return null;
        }
    }

    private int columnIndex(String name) throws TableDataException {
        int count = dataModel.getColumnCount();
        for (int i = 0; i < count; i++) {
            if (ComparatorUtils.tableDataColumnNameEquals(dataModel.getColumnName(i), name)) {
                return i;
            }
        }
        return -1;
    }
}
