// Stand-in for the report engine's verifier of filled-in values.
package com.fr.report.write;

/**
 * The report engine's verifier of filled-in values; the stand-in is only registered, nothing calls it.
 */
public class ValueVerifier {
}
