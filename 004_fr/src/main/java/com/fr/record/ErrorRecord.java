/*
 * Builds Insert statements for the error log table fr_errrecord from one shared instance. It also
 * publishes the table's column names and SQL types, which other code such as DBRecordManager's
 * cleanup tasks uses. tname, type and logtime are always written; sinfo, msg and trace are written
 * only when non-null.
 */
package com.fr.record;

import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Table;
import com.fr.general.Record;
import com.fr.stable.StringUtils;

import java.sql.Types;
import java.util.Date;

/**
 * 生成表FR_ERRRECORD的接口，提供执行错误记录的生成和查询接口
 */


public class ErrorRecord implements Record {
    public static final String TABLE_NAME = "fr_errrecord";

    /**
     * 记录报表内部名称
     */
    public static final String TNAME_COLUMNNAME = "tname";
    public static final int TNAME_COLUMNTYPE = Types.VARCHAR;

    /**
     * 错误的级别
     */
    public static final String TYPE_COLUMNNAME = "type";
    public static final int TYPE_COLUMNTYPE = Types.TINYINT;

    /**
     * 错误发生时的Server信息
     */
    public static final String SINFO_COLUMNNAME = "sinfo";
    public static final int SINFO_COLUMNTYPE = Types.VARCHAR;

    /**
     * Exception的Message，即Throwable的getMessage()
     */
    public static final String MSG_COLUMNNAME = "msg";
    public static final int MSG_COLUMNTYPE = Types.VARCHAR;

    public static final String TRACE_COLUMNNAME = "trace";
    /**
     * DBRecordManager's weekly task nulls this column on older rows.
     */
    public static final int TRACE_COLUMNTYPE = Types.LONGVARCHAR;

    public static final String LOGTIME_COLUMNNAME = "logtime";
    public static final int LOGTIME_COLUMNTYPE = Types.TIMESTAMP;


    /**
     * Messages longer than this are cut to MAX_MSG_SIZE - 1 = 1022 characters by addMsgInfo.
     */
    protected static final int MAX_MSG_SIZE = 1023;
    /**
     * Eagerly created instance returned by getInstance; the private constructor allows no other.
     */
    private static ErrorRecord SC = new ErrorRecord();

    private ErrorRecord() {

    }

    public static ErrorRecord getInstance() {
        return SC;
    }

    /**
     * Returns null when logtime is null, and DBRecordManager.executeInsert skips a null Insert.
     */
    public Insert createInsert(String tname, short type, String sinfo, String msg, String trace, Date logtime) {
        if (logtime == null) {
            return null;
        }

        Insert insert = new Insert(new Table(ErrorRecord.TABLE_NAME));
        insert.addColumn(ErrorRecord.TNAME_COLUMNNAME, ErrorRecord.TNAME_COLUMNTYPE, tname);
        insert.addColumn(ErrorRecord.TYPE_COLUMNNAME, ErrorRecord.TYPE_COLUMNTYPE, new Short(type));
        if (sinfo != null) {
            insert.addColumn(ErrorRecord.SINFO_COLUMNNAME, ErrorRecord.SINFO_COLUMNTYPE, sinfo);
        }
        if (msg != null) {
            addMsgInfo(msg, insert);
        }
        if (trace != null) {
            insert.addColumn(ErrorRecord.TRACE_COLUMNNAME, ErrorRecord.TRACE_COLUMNTYPE, trace);
        }
        insert.addColumn(ErrorRecord.LOGTIME_COLUMNNAME, ErrorRecord.LOGTIME_COLUMNTYPE, logtime);

        return insert;
    }


    /**
     * 增加错误消息
     *
     * @param msg    错误消息
     * @param insert SQL插入对象
     */
    private void addMsgInfo(String msg, Insert insert) {
        // For example, a 1500-character message is stored as its first 1022 characters, while one
        // of exactly 1023 characters is stored whole.
        if (StringUtils.getLength(msg) > MAX_MSG_SIZE) {
            msg = msg.substring(0, MAX_MSG_SIZE - 1);
        }
        insert.addColumn(ErrorRecord.MSG_COLUMNNAME, ErrorRecord.MSG_COLUMNTYPE, msg);
    }

    public String getTableName() {
        return TABLE_NAME;
    }
}
