// Stand-in for the report engine's expansion position.
package com.fr.report.core.cal;

/**
 * A position in the expansion of a report: an expanding cell or a box it expanded into.
 */
public abstract class PE {
}
