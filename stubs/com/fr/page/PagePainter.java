// Stand-in for the report engine's painter that draws a report page.
package com.fr.page;

/**
 * The report engine's painter that draws a report page; the stand-in is only registered, nothing calls it.
 */
public class PagePainter {
}
