// Stand-in for the report engine's report of one case of cells.
package com.fr.report.report;

import com.fr.page.ReportSettingsProvider;

import java.util.Iterator;

/**
 * A report that is a single grid of cells.
 */
public interface ECReport extends Report {

    /**
     * @return the cells overlapping width columns and height rows from the column and row
     */
    Iterator intersect(int column, int row, int width, int height);

    ReportSettingsProvider getReportSettings();
}
