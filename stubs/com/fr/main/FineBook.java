// Stand-in for the report engine's workbook.
package com.fr.main;

import com.fr.report.report.Report;

/**
 * A workbook: named reports, one per sheet.
 */
public interface FineBook {

    int getReportCount();

    String getReportName(int index);

    Report getReport(int index);
}
