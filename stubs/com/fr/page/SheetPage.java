// Stand-in for the report engine's page of a whole sheet.
package com.fr.page;

/**
 * A page that shows a whole sheet.
 */
public class SheetPage extends ReportPage {

    public SheetPage(ClippedPageProvider[] pages) {
        super(pages);
    }
}
