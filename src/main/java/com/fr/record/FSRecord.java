/*
 * Builds insert statements for fr_fsrecord through one shared instance. createInsert fills the
 * template name, info and message. It copies ip and username from the duration parameters of the
 * current log session when that session has them, and stamps the time the insert is built. The
 * column names and types are public so that RecordTables creates this table with the same names.
 */
package com.fr.record;

import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Table;
import com.fr.general.FRLogManager;
import com.fr.general.LogDuration;
import com.fr.general.Record;

import java.sql.Types;
import java.util.Date;
import java.util.Map;

/**
 * The records of operations on the platform, in table fr_fsrecord; the IP address and user of
 * the current log session are added when there is one.
 */
public class FSRecord implements Record {

    /**
     * RecordTables uses this name both to create the table and to name its log-time index.
     */
    public static final String TABLE_NAME = "fr_fsrecord";

    public static final String TNAME_COLUMNNAME = "tname";
    public static final int TNAME_COLUMNTYPE = Types.VARCHAR;

    public static final String SINFO_COLUMNNAME = "sinfo";
    public static final int SINFO_COLUMNTYPE = Types.VARCHAR;

    public static final String MSG_COLUMNNAME = "msg";
    public static final int MSG_COLUMNTYPE = Types.VARCHAR;

    public static final String IP_COLUMNNAME = "ip";
    public static final int IP_COLUMNTYPE = Types.VARCHAR;

    public static final String USERNAME_COLUMNNAME = "username";
    public static final int USERNAME_COLUMNTYPE = Types.VARCHAR;

    public static final String LOGTIME_COLUMNNAME = "logtime";
    public static final int LOGTIME_COLUMNTYPE = Types.TIMESTAMP;

    private static final FSRecord INSTANCE = new FSRecord();

    private FSRecord() {
    }

    public static FSRecord getInstance() {
        return INSTANCE;
    }

    /**
     * The insert of one operation, logged now.
     */
    public Insert createInsert(String tname, String sinfo, String msg) {
        Insert insert = new Insert(new Table(TABLE_NAME));
        insert.addColumn(TNAME_COLUMNNAME, TNAME_COLUMNTYPE, tname);
        insert.addColumn(SINFO_COLUMNNAME, SINFO_COLUMNTYPE, sinfo);
        insert.addColumn(MSG_COLUMNNAME, MSG_COLUMNTYPE, msg);
        // With no log session, ip and username are not added at all, so the row gets no value for
        // them.
        LogDuration session = FRLogManager.getSession();
        if (session != null) {
            Map source = session.durationParameters();
            // Only keys present in the session are copied; a session that lacks one leaves that
            // column out of the insert instead of writing it.
            if (source.containsKey(IP_COLUMNNAME)) {
                insert.addColumn(IP_COLUMNNAME, IP_COLUMNTYPE, source.get(IP_COLUMNNAME));
            }
            if (source.containsKey(USERNAME_COLUMNNAME)) {
                insert.addColumn(USERNAME_COLUMNNAME, USERNAME_COLUMNTYPE, source.get(USERNAME_COLUMNNAME));
            }
        }
        // The time is when the insert is built, not when JdbcTemplate runs it; RecordTables
        // indexes this column.
        insert.addColumn(LOGTIME_COLUMNNAME, LOGTIME_COLUMNTYPE, new Date());
        return insert;
    }

    public String getTableName() {
        return TABLE_NAME;
    }
}
