// Stand-in for the report engine's report calculated page by page.
package com.fr.report.report;

/**
 * A calculated report whose pages are made only when they are asked for.
 */
public interface LazyPage extends ResultReport {
}
