// Stand-in for the report engine's reader and writer of paged results.
package com.fr.page;

/**
 * The report engine's reader and writer of paged results; the stand-in is only registered, nothing calls it.
 */
public class PageXmlOperator {
}
