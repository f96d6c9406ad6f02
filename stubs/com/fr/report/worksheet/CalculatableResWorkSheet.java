// Stand-in for the report engine's calculated sheet that can be calculated again.
package com.fr.report.worksheet;

import com.fr.report.cell.CellElement;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.core.cal.SE;

/**
 * A calculated sheet of fill-in cells that keeps the calculation it was made with.
 */
public class CalculatableResWorkSheet extends AbstractResECWorkSheet implements CalculatableReport {

    /**
     * @return the calculation of the sheet, or null before it is calculated
     */
    public SE getSE() {
        return se;
    }

    protected CellElement createCell(int column, int row, int columnSpan, int rowSpan, Object value) {
        return new WriteCellElement(column, row, columnSpan, rowSpan, value);
    }
}
