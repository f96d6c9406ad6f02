// Stand-in for the report engine's chain of page sets.
package com.fr.page.pageset;

/**
 * The report engine's chain of page sets; the stand-in is only registered, nothing calls it.
 */
public class PageSetChain {
}
