// Stand-in for the report engine's read access to a case of cells.
package com.fr.report.cellcase;

import com.fr.stable.unit.UNIT;

/**
 * Reads the size of a case of cells: its column and row counts, widths and heights.
 */
public interface CellElementCaseGetter {

    int getColumnCount();

    int getRowCount();

    UNIT getColumnWidth(int column);

    UNIT getRowHeight(int row);
}
