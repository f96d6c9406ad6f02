// Stand-in for the report engine's printable of one page.
package com.fr.page;

/**
 * The report engine's printable of one page; the stand-in is only registered, nothing calls it.
 */
public class SinglePagePrintable {
}
