/*
 * Extends NTRecord rows with execution time, SQL text, memory and browser. All of these come from
 * an ExecuteInfo, whose parameter-map string also fills the param column. The extra columns are
 * added only when the base builder produced an Insert, so a blank template name still yields null.
 */
package com.fr.record;

import com.fr.data.core.db.dml.Insert;
import com.fr.general.ExecuteInfo;
import com.fr.stable.StringUtils;

import java.sql.Types;

/**
 * TimeTail 时间尾
 * 记录执行时间的日志
 */
public abstract class NTTRecord extends NTRecord {

    /**
     * 执行时间
     */
    public static final String TIME_COLUMNNAME = "time";
    public static final int TIME_COLUMNTYPE = Types.INTEGER;

    /**
     * 执行的SQL信息
     */
    public static final String SQL_COLUMNNAME = "sql";
    public static final int SQL_COLUMNTYPE = Types.VARCHAR;

    /**
     * 执行所用的浏览器信息
     */
    public static final String BROWSER_COLUMNNAME = "browser";
    public static final int BROWSER_COLUMNTYPE = Types.VARCHAR;

    /**
     * 执行报表的时候使用内存信息
     */
    public static final String MEMORY_COLUMNNAME = "memory";
    public static final int MEMORY_COLUMNTYPE = Types.NUMERIC;

    public Insert createInsert(String tname, short type, ExecuteInfo executeInfo) {
        // executeInfo must not be null, because it is dereferenced before the template-name check.
        Insert insert = super.createInsert(tname, type, executeInfo.getParameterMapString());
        if (insert != null) {
            insert.addColumn(NTTRecord.TIME_COLUMNNAME, NTTRecord.TIME_COLUMNTYPE, new Long(executeInfo.getExecuteTime()));
            addSQLInfo(executeInfo, insert);
            insert.addColumn(NTTRecord.MEMORY_COLUMNNAME, NTTRecord.MEMORY_COLUMNTYPE, executeInfo.getMemory());
            // The session map is fetched a second time here, and the browser column appears only
            // when the session supplies that key.
            insertFromMapSource(getDurationParaMap(), NTTRecord.BROWSER_COLUMNNAME, NTTRecord.BROWSER_COLUMNTYPE, insert);
        }
        return insert;
    }

    /**
     * 增加请求到SQL语句
     * @param executeInfo 执行信息
     * @param insert      SQL插入对象
     */
    private void addSQLInfo(ExecuteInfo executeInfo, Insert insert) {
        String sqlNode = executeInfo.getSqlInfo();
        // Applies the same 2047-character limit as the parameter text, keeping the first 2047
        // characters.
        if (StringUtils.getLength(sqlNode) > MAX_SQL_SIZE) {
            sqlNode = sqlNode.substring(0, MAX_SQL_SIZE);
        }
        insert.addColumn(NTTRecord.SQL_COLUMNNAME, NTTRecord.SQL_COLUMNTYPE, sqlNode);
    }
}
