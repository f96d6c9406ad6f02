// Stand-in for the report engine's analysis result workbook.
package com.fr.main.workbook;

/**
 * A result workbook shown for analysis, holding the calculated reports put in.
 */
public class AnalyRWorkBook extends PageRWorkBook implements AnalyWorkBook {
}
