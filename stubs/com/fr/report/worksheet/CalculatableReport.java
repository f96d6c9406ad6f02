// Stand-in for the report engine's report that can be calculated again.
package com.fr.report.worksheet;

import com.fr.report.report.ECReport;

/**
 * A calculated report of cells that can be calculated again, as a fill-in page does.
 */
public interface CalculatableReport extends ECReport {
}
