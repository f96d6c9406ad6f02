// Stand-in for the report engine's large-data report read line by line.
package com.fr.report.core.largedata.result;

import com.fr.report.report.ResultReport;

/**
 * A calculated report of large data, read from its data set line by line.
 */
public interface LargeDataLineReport extends ResultReport {
}
