// Stand-in for the report engine's submitter that hands filled-in values to a class.
package com.fr.report.write;

/**
 * The report engine's submitter that hands filled-in values to a class; the stand-in is only registered, nothing calls it.
 */
public class WClassSubmiter {
}
