// Stand-in for the report engine's result workbook.
package com.fr.main.workbook;

import com.fr.main.FineBook;
import com.fr.report.report.ResultReport;

/**
 * A workbook of calculated reports.
 */
public interface ResultWorkBook extends FineBook {

    ResultReport getResultReport(int index);
}
