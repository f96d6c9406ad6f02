package com.fr.write;

/**
 * What appending a row to a filled-in report gives back to the writer of the report.
 */
public class AppendRowData {
}
