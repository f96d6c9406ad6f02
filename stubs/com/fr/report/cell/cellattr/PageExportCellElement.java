// Stand-in for the report engine's cell of an exported page.
package com.fr.report.cell.cellattr;

import com.fr.report.cell.CellElement;

/**
 * A cell as placed on an exported page, wrapping the report's own cell.
 */
public class PageExportCellElement extends CellElement {

    private final CellElement cell;

    /**
     * @param cell    the report's cell
     * @param column  the column on the page
     * @param row     the row on the page
     */
    public PageExportCellElement(CellElement cell, int column, int row) {
        super(column, row, cell.getColumnSpan(), cell.getRowSpan(), cell.getValue());
        this.cell = cell;
        setStyle(cell.getStyle());
    }

    /**
     * @return the report's own cell
     */
    public CellElement getCell() {
        return cell;
    }
}
