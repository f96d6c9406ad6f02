// Stand-in for the report engine's report.
package com.fr.report.report;

import com.fr.main.FineBook;

import java.util.Iterator;

/**
 * A report, one sheet of a workbook.
 */
public interface Report {

    /**
     * @return the workbook the report belongs to, or null
     */
    FineBook getBook();

    /**
     * @return the cases of cells the report is made of
     */
    Iterator iteratorOfElementCase();
}
