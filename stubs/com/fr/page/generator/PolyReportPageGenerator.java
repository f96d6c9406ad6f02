// Stand-in for the report engine's generator of the pages of a free-layout report.
package com.fr.page.generator;

/**
 * The report engine's generator of the pages of a free-layout report; the stand-in is only registered, nothing calls it.
 */
public class PolyReportPageGenerator {
}
