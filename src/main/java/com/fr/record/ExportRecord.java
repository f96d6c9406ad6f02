package com.fr.record;

/**
 * The records of template exports with their time and file type (kept in the sql column), in
 * table fr_exprecord.
 */
public class ExportRecord extends NTTRecord {

    public static final String TABLE_NAME = "fr_exprecord";

    /**
     * The only instance; the private constructor keeps it single.
     */
    private static final ExportRecord INSTANCE = new ExportRecord();

    private ExportRecord() {
    }

    public static ExportRecord getInstance() {
        return INSTANCE;
    }

    public String getTableName() {
        return TABLE_NAME;
    }
}
