package com.fr.record;

import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Table;
import com.fr.general.Record;

import java.sql.Types;
import java.util.Date;

/**
 * The records of scheduled task runs, in table fr_schedulerecord: the columns of an error
 * record and the command the task ran.
 */
public class ScheduleRecord implements Record {

    public static final String TABLE_NAME = "fr_schedulerecord";

    public static final String CMD_COLUMNNAME = "cmd";
    public static final int CMD_COLUMNTYPE = Types.VARCHAR;

    private static final ScheduleRecord INSTANCE = new ScheduleRecord();

    private ScheduleRecord() {
    }

    public static ScheduleRecord getInstance() {
        return INSTANCE;
    }

    /**
     * Returns null when logtime is null, so nothing is written. Null sinfo, msg, trace or cmd
     * leave those columns out.
     */
    public Insert createInsert(String tname, short type, String sinfo, String msg, String trace, Date logtime, String cmd) {
        // A null log time yields a null insert, so callers must check before executing.
        if (logtime == null) {
            return null;
        }
        Insert insert = new Insert(new Table(TABLE_NAME));
        // tname and type are always added, even when tname is null.
        insert.addColumn(ErrorRecord.TNAME_COLUMNNAME, ErrorRecord.TNAME_COLUMNTYPE, tname);
        // The short is boxed because addColumn takes an object.
        insert.addColumn(ErrorRecord.TYPE_COLUMNNAME, ErrorRecord.TYPE_COLUMNTYPE, Short.valueOf(type));
        addIfSet(insert, ErrorRecord.SINFO_COLUMNNAME, ErrorRecord.SINFO_COLUMNTYPE, sinfo);
        addIfSet(insert, ErrorRecord.MSG_COLUMNNAME, ErrorRecord.MSG_COLUMNTYPE, msg);
        addIfSet(insert, ErrorRecord.TRACE_COLUMNNAME, ErrorRecord.TRACE_COLUMNTYPE, trace);
        // cmd is written with its VARCHAR type, while RecordTables declares the column
        // LONGVARCHAR.
        addIfSet(insert, CMD_COLUMNNAME, CMD_COLUMNTYPE, cmd);
        insert.addColumn(ErrorRecord.LOGTIME_COLUMNNAME, ErrorRecord.LOGTIME_COLUMNTYPE, logtime);
        return insert;
    }

    /**
     * A null value leaves the column out of the insert, so the database default applies.
     */
    private static void addIfSet(Insert insert, String name, int type, String value) {
        if (value != null) {
            insert.addColumn(name, type, value);
        }
    }

    public String getTableName() {
        return TABLE_NAME;
    }
}
