/*
 * Holds one process log entry and maps it to the FR_PROCESS_LOG table through TABLE_MAPPER. It can
 * also turn the entry into a JSON object. The public name constants serve as both the mapper's
 * field names and the JSON keys, so the column mapping and the JSON output share one set of names.
 */
package com.fr.web.core.process.reportprocess;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.sql.Types;
import java.util.Date;

public class ProcessLog {
    /**
     * These names are not final, so changing one at run time changes both the mapper entries built
     * from it and the keys written by createJSONObject.
     */
    public static String OPERATOR_NAME = "operatorName";
    public static String PROCESS_NAME = "processName";
    public static String TASK_NAME = "taskName";
    public static String DATE_TIME = "dateTime";
    public static String MESSAGE = "message";

    // id
    private long id = -1;
    // 操作者
    private String operatorName;
    // 流程
    private String processName;
    // 任务
    private String taskName;
    // 时间
    private Date dateTime = new Date();
    // 日志信息
    private String message;

    /**
     * The mapper names fields by the same strings as the private fields ("id", "operatorName" and
     * so on). Text columns use NAME_LEN (1024), the timestamp uses DATE_LEN (10), and the id,
     * typed BIGINT, is the only primary key.
     */
    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(
            ProcessLog.class,
            new Table("FR_PROCESS_LOG"),
            new FieldColumnMapper[] {
                    new PrimaryKeyFCMapper(
                            "id",
                            Types.BIGINT, new ColumnSize(ProcessConstant.ID_LEN)
                    ),
                    new CommonFieldColumnMapper(
                            OPERATOR_NAME,
                            Types.VARCHAR, new ColumnSize(ProcessConstant.NAME_LEN), true
                    ),
                    new CommonFieldColumnMapper(
                            PROCESS_NAME,
                            Types.VARCHAR, new ColumnSize(ProcessConstant.NAME_LEN), true
                    ),
                    new CommonFieldColumnMapper(
                            TASK_NAME,
                            Types.VARCHAR, new ColumnSize(ProcessConstant.NAME_LEN), true
                    ),
                    new CommonFieldColumnMapper(
                            DATE_TIME,
                            Types.TIMESTAMP, new ColumnSize(ProcessConstant.DATE_LEN), false
                    ),
                    new CommonFieldColumnMapper(
                    		MESSAGE,
                            Types.VARCHAR, new ColumnSize(ProcessConstant.NAME_LEN), false
                    ),
            },
            new String[][]{
                    new String[]{"id"},
            },
            null
    );

    /**
     * The field initializer still sets dateTime to the current time here, while the names and
     * message stay null.
     */
    public ProcessLog() {
    }

    public ProcessLog(String message) {
        this(null, null, null, message);
    }

    public ProcessLog(String operatorName, String processName, String taskName, String message) {
        this.operatorName = operatorName;
        this.processName = processName;
        this.taskName = taskName;
        // The timestamp is reset, so each entry records its construction time, not the time the
        // class was loaded.
        this.dateTime = new Date();
        this.message = message;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public JSONObject createJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("id", id);
        jo.put(OPERATOR_NAME, operatorName);
        jo.put(PROCESS_NAME, processName);
        jo.put(TASK_NAME, taskName);
        // dateTime is put as a Date object, so its text form in the JSON depends on JSONObject.
        jo.put(DATE_TIME, dateTime);
        jo.put(MESSAGE, message);
        return jo;
    }
}
