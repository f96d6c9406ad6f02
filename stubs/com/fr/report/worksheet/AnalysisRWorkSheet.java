// Stand-in for the report engine's calculated analysis sheet.
package com.fr.report.worksheet;

import com.fr.report.cell.AnalyCellElement;
import com.fr.report.cell.CellElement;
import com.fr.report.core.box.BoxElement;
import com.fr.report.core.box.BoxElementBox;

import java.util.Collections;
import java.util.List;

/**
 * A calculated sheet of analysis cells. The stand-in expands no cell, so each cell is its own
 * box, with no parents and no analysis.
 */
public class AnalysisRWorkSheet extends AbstractResECWorkSheet {

    /**
     * @return the box of the cell at the column and row
     */
    public BoxElementBox getBEB(int column, int row) {
        CellElement cell = getCellElement(column, row);
        List<CellElement> cells = cell == null ? Collections.<CellElement>emptyList() : Collections.singletonList(cell);
        return new BoxElementBox(null, null, new BoxElement[]{new BoxElement(cells)}, 0, null);
    }

    protected CellElement createCell(int column, int row, int columnSpan, int rowSpan, Object value) {
        return new AnalyCellElement(column, row, columnSpan, rowSpan, value);
    }
}
