// Stand-in for the report engine's calculated report.
package com.fr.report.report;

/**
 * A report whose cells hold calculated values.
 */
public interface ResultReport extends Report {
}
