package com.fr.data.core.db.tableObject;

import com.fr.data.core.db.dml.Table;

import java.sql.Connection;

/**
 * A database table that the program owns: its name and how to create it.
 */
public interface TableObject {

    /**
     * The schema and name used both to look the table up and to create it.
     */
    Table getTable();

    /**
     * Creates the table on the connection when it does not exist yet.
     */
    void createTable(Connection conn) throws Exception;
}
