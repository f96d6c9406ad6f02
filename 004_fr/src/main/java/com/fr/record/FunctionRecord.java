/*
 * Builds an Insert for fr_functionrecord, whose two columns hold a function-usage string and a log
 * time, from a single shared instance. FunctionRecorderManager passes its JSON counter map as that
 * string.
 */
package com.fr.record;

import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Table;
import com.fr.general.Record;

import java.sql.Types;
import java.util.Date;

/**
 * 功能埋点 FR_FUNCTIONRECORD接口 提供默认记录生成接口
 * <p/>
 * 实时信息在FunctionRecorderManager中。
 */
public class FunctionRecord implements Record {
    public static final String TABLE_NAME = "fr_functionrecord";
    /**
     * 记录功能的执行情况
     */
    public static final String FUNC_COLUMNNAME = "func";
    public static final int FUNC_COLUMNTYPE = Types.VARCHAR;

    /**
     * 日志记录时间
     */
    public static final String LOGTIME_COLUMNNAME = "logtime";
    public static final int LOGTIME_COLUMNTYPE = Types.TIMESTAMP;

    private static FunctionRecord FR = new FunctionRecord();

    private FunctionRecord() {

    }

    public static FunctionRecord getInstance() {
        return FR;
    }

    /**
     * Returns null for a null logtime; func is not checked and is written as given.
     */
    public Insert createInsert(String func, Date logtime) {
        if (logtime == null) {
            return null;
        }
        Insert insert = new Insert(new Table(FunctionRecord.TABLE_NAME));
        insert.addColumn(FUNC_COLUMNNAME, FUNC_COLUMNTYPE, func);
        insert.addColumn(LOGTIME_COLUMNNAME, LOGTIME_COLUMNTYPE, logtime);
        return insert;
    }

    public String getTableName() {
        return TABLE_NAME;
    }
}
