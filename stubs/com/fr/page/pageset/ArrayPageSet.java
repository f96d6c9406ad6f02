// Stand-in for the report engine's page set held in an array.
package com.fr.page.pageset;

/**
 * The report engine's page set held in an array; the stand-in is only registered, nothing calls it.
 */
public class ArrayPageSet {
}
