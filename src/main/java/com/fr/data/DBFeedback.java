package com.fr.data;

import java.util.Collections;
import java.util.Map;

/**
 * What a database write gives back: how many rows it changed and the record read back after it.
 */
public class DBFeedback {

    private final int updateCount;
    private final Map record;

    /**
     * @param updateCount the number of rows inserted, updated or deleted
     * @param record      the record read back after the write (column name to value), may be null
     */
    public DBFeedback(int updateCount, Map record) {
        this.updateCount = updateCount;
        // A null record becomes the shared immutable empty map, so getRecord never returns null.
        this.record = record == null ? Collections.EMPTY_MAP : record;
    }

    public int getUpdateCount() {
        return updateCount;
    }

    public Map getRecord() {
        return record;
    }

    public String toString() {
        return "DBFeedback[" + updateCount + " rows, record " + record + "]";
    }
}
