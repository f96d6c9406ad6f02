/*
 * One shared instance names the print table; RecordTables gives it only the NTRecord columns,
 * without the time, SQL, browser and memory ones.
 */
package com.fr.record;

/**
 * The records of template prints, in table fr_ptrecord.
 */
public class PrintRecord extends NTRecord {

    public static final String TABLE_NAME = "fr_ptrecord";

    private static final PrintRecord INSTANCE = new PrintRecord();

    private PrintRecord() {
    }

    public static PrintRecord getInstance() {
        return INSTANCE;
    }

    public String getTableName() {
        return TABLE_NAME;
    }
}
