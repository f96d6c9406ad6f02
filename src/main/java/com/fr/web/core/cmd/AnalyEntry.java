package com.fr.web.core.cmd;

import com.fr.report.cell.AnalyCellElement;
import com.fr.stable.FT;

import java.util.List;

/**
 * One cell of an analysis record: the cell, the cells it spans down to and the rows and
 * columns they cover.
 */
public class AnalyEntry {

    /**
     * Set once, but the list is held as given, so the caller's later changes to it show here.
     */
    public final AnalyCellElement cell;
    public final List cells;
    public final FT rowInterval;
    public final FT columnInterval;

    /**
     * @param cell           the cell
     * @param cells          the cell and the cells under it
     * @param rowInterval    the rows they cover, end excluded
     * @param columnInterval the columns they cover, end excluded
     */
    public AnalyEntry(AnalyCellElement cell, List cells, FT rowInterval, FT columnInterval) {
        this.cell = cell;
        this.cells = cells;
        this.rowInterval = rowInterval;
        this.columnInterval = columnInterval;
    }
}
