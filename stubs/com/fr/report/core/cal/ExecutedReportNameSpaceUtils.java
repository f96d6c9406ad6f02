// Stand-in for the report engine's helpers for names in calculated reports.
package com.fr.report.core.cal;

import com.fr.stable.ColumnRow;
import com.fr.stable.script.ColumnRowRange;

/**
 * Helpers for names that calculated reports resolve.
 */
public class ExecutedReportNameSpaceUtils {

    private ExecutedReportNameSpaceUtils() {
    }

    /**
     * Turns a range such as A1:B3 into its first column, first row, width and height, here
     * {0, 0, 2, 3}; a single cell has width and height 1.
     *
     * @return the four numbers, the first Integer.MAX_VALUE when the range names no valid cell
     */
    public static int[] dealWithColumnRowRange(ColumnRowRange range) {
        ColumnRow from = range.getFrom();
        ColumnRow to = range.getTo() == null ? from : range.getTo();
        if (!ColumnRow.validate(from) || !ColumnRow.validate(to)) {
            return new int[]{Integer.MAX_VALUE, 0, 0, 0};
        }
        int column = Math.min(from.getColumn(), to.getColumn());
        int row = Math.min(from.getRow(), to.getRow());
        return new int[]{column, row, Math.abs(to.getColumn() - from.getColumn()) + 1,
                Math.abs(to.getRow() - from.getRow()) + 1};
    }
}
