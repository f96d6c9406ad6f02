package com.fr.write.config;

import java.sql.Connection;
import java.util.Map;

/**
 * Reads back the record a database write of a DML config has written (for example to learn the
 * values the database generated), so the submit can report it.
 */
public interface CallBackRecord {

    /**
     * @return the record read last (column name to value), empty when none
     */
    Map getRecord();

    /**
     * Reads the record written last and keeps it.
     *
     * @param conn   the connection the write ran on
     * @param params the values of the config's key columns, in column order
     * @return the record (column name to value), empty when none
     */
    Map getRecord(Connection conn, Object[] params);

    /**
     * Tells the recorder which config's writes it reads back.
     */
    void setDMLConfig(DMLConfig config);

    /**
     * @return a new recorder of the same kind, for another config
     */
    CallBackRecord getPrototype();
}
