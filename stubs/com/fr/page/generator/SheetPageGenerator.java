// Stand-in for the report engine's generator of whole-sheet pages.
package com.fr.page.generator;

/**
 * The report engine's generator of whole-sheet pages; the stand-in is only registered, nothing calls it.
 */
public class SheetPageGenerator {
}
