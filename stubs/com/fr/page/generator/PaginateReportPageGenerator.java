// Stand-in for the report engine's generator of the pages of a paged report.
package com.fr.page.generator;

/**
 * The report engine's generator of the pages of a paged report; the stand-in is only registered, nothing calls it.
 */
public class PaginateReportPageGenerator {
}
