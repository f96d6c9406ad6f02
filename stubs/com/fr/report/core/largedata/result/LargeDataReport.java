// Stand-in for the report engine's large-data report.
package com.fr.report.core.largedata.result;

import com.fr.report.report.ResultReport;

/**
 * A calculated report of large data, read from its data set as it is shown.
 */
public interface LargeDataReport extends ResultReport {
}
