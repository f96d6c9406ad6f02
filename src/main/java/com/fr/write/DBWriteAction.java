package com.fr.write;

/**
 * The action of a filled-in report that writes its data to a database; handed to the report's
 * writable parts while they set the current row.
 */
public interface DBWriteAction {
}
