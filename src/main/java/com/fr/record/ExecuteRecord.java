package com.fr.record;

/**
 * The records of template runs (view, write and so on) with their time, SQL and memory, in
 * table fr_exerecord.
 */
public class ExecuteRecord extends NTTRecord {

    public static final String TABLE_NAME = "fr_exerecord";

    /**
     * The only instance; the private constructor keeps it single.
     */
    private static final ExecuteRecord INSTANCE = new ExecuteRecord();

    private ExecuteRecord() {
    }

    public static ExecuteRecord getInstance() {
        return INSTANCE;
    }

    public String getTableName() {
        return TABLE_NAME;
    }
}
