// Stand-in for the report engine's report page.
package com.fr.page;

/**
 * A page of a report holding the pieces it is made with.
 */
public class ReportPage implements ReportPageProvider {

    private final ClippedPageProvider[] pages;

    public ReportPage(ClippedPageProvider[] pages) {
        this.pages = pages == null ? new ClippedPageProvider[0] : pages;
    }

    public ClippedPageProvider[] getPages() {
        return pages;
    }
}
