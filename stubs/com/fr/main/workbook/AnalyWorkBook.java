// Stand-in for the report engine's analysis result workbook.
package com.fr.main.workbook;

/**
 * A result workbook shown for analysis: sorting, filtering and expanding in the page.
 */
public interface AnalyWorkBook extends ResultWorkBook {
}
