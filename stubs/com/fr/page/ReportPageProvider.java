// Stand-in for the report engine's report page.
package com.fr.page;

/**
 * A page of a report, made of clipped pieces.
 */
public interface ReportPageProvider {

    ClippedPageProvider[] getPages();
}
