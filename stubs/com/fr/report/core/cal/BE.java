// Stand-in for the report engine's expanding cell.
package com.fr.report.core.cal;

import com.fr.general.data.DataModel;

/**
 * An expanding cell: its column and row in the template and the data set it expands on.
 */
public class BE extends PE {

    private final int column;
    private final int row;
    private String sourceDSName;
    private DataModel sourceResultSet;

    public BE(int column, int row) {
        this.column = column;
        this.row = row;
    }

    public int getColumn() {
        return column;
    }

    public int getRow() {
        return row;
    }

    public String getSourceDSName() {
        return sourceDSName;
    }

    public void setSourceDSName(String sourceDSName) {
        this.sourceDSName = sourceDSName;
    }

    public DataModel getSourceResultSet() {
        return sourceResultSet;
    }

    public void setSourceResultSet(DataModel sourceResultSet) {
        this.sourceResultSet = sourceResultSet;
    }
}
