// Stand-in for the report engine's submitter that writes filled-in values with built-in SQL.
package com.fr.report.write;

/**
 * The report engine's submitter that writes filled-in values with built-in SQL; the stand-in is only registered, nothing calls it.
 */
public class BuiltInSQLSubmiter {
}
