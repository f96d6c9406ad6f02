package com.fr.general;

/**
 * A kind of log record, stored in a table of the log database.
 */
public interface Record {

    /**
     * @return the name of the table the records are stored in
     */
    String getTableName();
}
