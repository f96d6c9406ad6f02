// Stand-in for the report engine's cache of the pages of one report.
package com.fr.page;

/**
 * The report engine's cache of the pages of one report; the stand-in is only registered, nothing calls it.
 */
public class SingleReportCache {
}
