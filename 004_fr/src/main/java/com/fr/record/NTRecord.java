/*
 * Base for log tables without the execution-time tail. createInsert fills the template name, type,
 * request parameters and current time. It then adds ip, username and userrole from the current log
 * session when the session has them. Subclasses supply the table through getTableName, and
 * NTTRecord extends the row with time, SQL, memory and browser columns.
 */
package com.fr.record;

import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Table;
import com.fr.general.FRLogManager;
import com.fr.general.LogDuration;
import com.fr.general.Record;
import com.fr.stable.StringUtils;

import java.sql.Types;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

//NT表示NoTimeTail,即没有时间尾的表
public abstract class NTRecord implements Record {

    /**
     * 记录报表内部名称
     */
    public static final String TNAME_COLUMNNAME = "tname";
    public static final int TNAME_COLUMNTYPE = Types.VARCHAR;

    /**
     * 日志类型
     */
    public static final String TYPE_COLUMNNAME = "type";
    public static final int TYPE_COLUMNTYPE = Types.TINYINT;

    /**
     * 执行参数
     */
    public static final String PARAM_COLUMNNAME = "param";
    public static final int PARAM_COLUMNTYPE = Types.VARCHAR;

    /**
     * 时间
     */
    public static final String LOGTIME_COLUMNNAME = "logtime";
    public static final int LOGTIME_COLUMNTYPE = Types.TIMESTAMP;

    /**
     * 执行请求的IP地址
     */
	public static final String IP_COLUMNNAME = "ip";
    public static final int IP_COLUMNTYPE = Types.VARCHAR;

    /**
     * 执行请求的用户名
     */
	public static final String USERNAME_COLUMNNAME = "username";
    public static final int USERNAME_COLUMNTYPE = Types.VARCHAR;

    /**
     * 执行请求的身份
     */
    public static final String USERROLE_COLUMNNAME = "userrole";
    public static final int USERROLE_COLUMNTYPE = Types.VARCHAR;

    /**
     * Parameter text and SQL text longer than 2047 characters are cut to their first 2047.
     */
    protected static final int MAX_PARA_SIZE = 2047;
    protected static final int MAX_SQL_SIZE = 2047;

    /**
     * Returns null when StringUtils.isBlank rejects tname, so nothing is written for a row without
     * a template name.
     */
    public Insert createInsert(String tname, short type, String param) {
        if (StringUtils.isBlank(tname)) {//没有模板名称不记录。
            return null;
        }

        Map source = getDurationParaMap();

        Insert insert = new Insert(new Table(getTableName()));
        insert.addColumn(NTRecord.TNAME_COLUMNNAME, NTRecord.TNAME_COLUMNTYPE, tname);
		insert.addColumn(NTRecord.TYPE_COLUMNNAME, NTRecord.TYPE_COLUMNTYPE, new Short(type));
        addParaColumn(param, insert);
        insertFromMapSource(source, NTRecord.IP_COLUMNNAME, NTRecord.IP_COLUMNTYPE, insert);
        insertFromMapSource(source, NTRecord.USERNAME_COLUMNNAME, NTRecord.USERNAME_COLUMNTYPE, insert);
        insertFromMapSource(source, NTRecord.USERROLE_COLUMNNAME, NTRecord.USERROLE_COLUMNTYPE, insert);
        // logtime is always the moment the Insert is built, never a caller-supplied time.
        insert.addColumn(NTRecord.LOGTIME_COLUMNNAME, NTRecord.LOGTIME_COLUMNTYPE, new Date());
        return insert;
    }

    /**
     * 增加请求参数到SQL
     * @param param  请求参数
     * @param insert SQL插入对象
     */
    private void addParaColumn(String param, Insert insert) {
        if (param == null) {
            return;
        }

        // For example, a 3000-character parameter string is stored as its first 2047 characters.
        if (param.length() > MAX_PARA_SIZE) {
            param = param.substring(0, MAX_PARA_SIZE);
        }
        insert.addColumn(NTRecord.PARAM_COLUMNNAME, NTRecord.PARAM_COLUMNTYPE, param);
    }


    /**
     * Without a current session this is an empty map, so the ip, username and userrole columns are
     * simply omitted.
     */
    protected Map getDurationParaMap() {
        LogDuration currSession = FRLogManager.getSession();
        Map source = new HashMap();
        if (currSession != null) {
            source = currSession.durationParameters();
        }
        return source;
    }

    /**
     * 如果map中含有key，则插入到SQL中
     * @param source Map 参数列表
     * @param key String key
     * @param sqlType SQL type
     * @param insert SQL插入对象
     */
    protected void insertFromMapSource(Map source, String key, int sqlType, Insert insert) {
        // An absent key adds no column, while a key that is present is added even if its value is
        // null.
        if (source.containsKey(key)) {
            insert.addColumn(key, sqlType, source.get(key));
        }
    }
}
