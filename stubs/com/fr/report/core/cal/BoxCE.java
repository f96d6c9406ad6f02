// Stand-in for the report engine's expanded cell box.
package com.fr.report.core.cal;

/**
 * A box an expanding cell expanded into.
 */
public class BoxCE extends PE {
}
