/*
 * Holds the shared keys, column sizes, task state codes, operation codes, time units and date
 * patterns used by report process code. It also builds the toolbar button array for a task. The
 * button array's slot positions follow the operation codes, so those codes double as array
 * indexes.
 */
package com.fr.web.core.process.reportprocess;

import com.fr.form.ui.ToolBarButton;
import com.fr.web.core.process.button.AddNote;
import com.fr.web.core.process.button.Back;
import com.fr.web.core.process.button.Pass;
import com.fr.web.core.process.button.Report;
import com.fr.web.core.process.button.StashTaskData;
import com.fr.web.core.process.button.ViewProcess;
import com.fr.web.core.process.reportprocess.dao.ProcessTaskImplDAO;

public class ProcessConstant {
    public final static String ID = "id";
    public final static String TASK_ID = "taskId";
    public final static String NAME = "name";
    public final static String DESCRIBE = "describe";
    public final static String CREATOR_ID = "creatorId";
    public final static String CREATOR_NAME = "creatorName";
    public final static String CREATE_TIME = "createTime";
    public final static String DEPARTMENT = "department";
    /**
     * These lengths are passed to ColumnSize in table mappers. For example, ProcessLog uses ID_LEN
     * for its id column, NAME_LEN for its text columns and DATE_LEN for its timestamp.
     */
    public static final int TINY_LEN = 1;
    public static final int SMALL_LEN = 2;
    public static final int INT_LEN = 4;
    public static final int ID_LEN = 8;
    public static final int NAME_LEN = 1024;
    public static final int SUB_LEN = 255;
    public static final int DESCRIBE_LEN = 1024;
    public static final int DATA_LEN = 1024 * 10;
    public static final int DATE_LEN = 10;

    public final static String ID_DELIMITER = "##";
    public final static String ROLE_DELIMITER = "_";

    public static final int TASK_STATE_NONE = -1;
    public static final int TASK_STATE_TO_REPORT = 0;
    public static final int TASK_STATE_TO_CHECK = 1;
    public static final int TASK_STATE_PASSED = 2;
    public static final int TASK_STATE_SENT_BACK = 3;
    public static final int TASK_STATE_CLOSED = 4;
    public static final int TASK_STATE_OVERTIME = 5;

    /**
     * Codes 0 to 10 are also the slot indexes of the array built by getOperations. For example,
     * WRITE_PASS is 8, which is the Pass button, and slots 0 to 4 (TASK_REPORT to TASK_VIEW) are
     * null.
     */
    public static final int TASK_REPORT = 0;
    public static final int TASK_CHECK = 1;
    public static final int TASK_DISTRIBUTE = 2;
    public static final int TASK_CLOSE = 3;
    public static final int TASK_VIEW = 4;
    public static final int WRITE_NOTE = 5;
    public static final int WRITE_VIEW_TASK_PROCESS = 6;
    public static final int WRITE_STASH_DATA = 7;
    public static final int WRITE_PASS = 8;
    public static final int WRITE_SEND_BACK = 9;
    public static final int WRITE_REPORT = 10;

    public final static char AUTHORITY_ON = '1';
    /**
     * The string is eleven characters long, which matches the eleven codes from 0 to 10 above.
     */
    public final static String EMPTY_AUTH = "00000000000";

    // 时间类型
    public final static String TIME_SECOND = "s";
    public final static String TIME_MINUTE = "m";
    public final static String TIME_HOUR = "h";
    public final static String TIME_DAY = "d";
    public final static String TIME_WEEK = "w";
    public final static String TIME_MONTH = "M";
    public final static String TIME_YEAR = "y";

    // 提醒方式
    public static final int ALERT_TYPE_EMAIL = 0;
    public static final int ALERT_TYPE_TOAST = 1;
    public static final int ALERT_TYPE_ALL = 2;

    // 业务时间类型
    public static final int TIME_TYPE_MIN = 0;
    public static final int TIME_TYPE_HOUR = 1;
    public static final int TIME_TYPE_DAY = 2;
    public static final int TIME_TYPE_WEEK = 3;
    public static final int TIME_TYPE_MON = 4;

    /**
     * SECOND_MIL is a long, so every product here is computed in long arithmetic. This matters
     * because YEAR_MIL, 365 × 86,400,000 = 31,536,000,000, is larger than an int can hold. Months
     * are a fixed 30 days (2,592,000,000 ms) and years a fixed 365 days, with no calendar
     * involved.
     */
    public final static long SECOND_MIL = 1000;
    public final static long MINUTE_MIL = 60 * SECOND_MIL;
    public final static long HOUR_MIL = 60 * MINUTE_MIL;
    public final static long DAY_MIL = 24 * HOUR_MIL;
    public final static long WEEK_MIL = 7 * DAY_MIL;
    public final static long MONTH_MIL = 30 * DAY_MIL;
    public final static long YEAR_MIL = 365 * DAY_MIL;

    public final static String LOCKED = "isLocked";
    public final static String SELF_CREATED = "isSelfCreate";
    public final static String TODO = "isTodo";

    public final static String DF1 = "yyyy-MM-dd HH:mm:ss";
    /**
     * DF1 keeps the seconds, while DF2 stops at minutes.
     */
    public final static String DF2 = "yyyy-MM-dd HH:mm";

    public final static int GET_TASK_ALL = 0;
    public final static int GET_TASK_COMPLETED = 1;
    public final static int GET_TASK_TO_DO = 2;

    /**
     * 获取任务的按钮序列，任务查不到时节点序号为-1
     *
     * @param taskId 任务id
     * @return 按钮序列
     */
    public static ToolBarButton[] getOperations(long taskId) {
        int currentNodeIdx = -1;
        try {
            // The catch also covers a null result from findByID, because calling getCurrentNodeIdx
            // on null throws, and the node index then stays -1.
            currentNodeIdx = ProcessTaskImplDAO.getInstance().findByID(taskId).getCurrentNodeIdx();
        } catch (Exception ignore) {

        }
        return ProcessConstant.getOperations(taskId, currentNodeIdx);
    }

    /**
     * A new array is built on each call, with slots 0 to 4 left null. Only Pass and Report receive
     * nodeIdx, so only they see the -1 when the task was not found.
     */
    public static ToolBarButton[] getOperations(long taskId, int nodeIdx) {
        ToolBarButton[] oprs = new ToolBarButton[]{
                null,
                null,
                null,
                null,
                null,
                new AddNote(taskId),
                new ViewProcess(taskId),
                new StashTaskData(taskId),
                new Pass(taskId, nodeIdx),
                new Back(taskId),
                new Report(taskId, nodeIdx),
        };
        return oprs;
    }
}
