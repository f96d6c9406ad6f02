/*
 * Writes report-activity log rows (errors, schedule runs, file operations, executions, exports and
 * prints) into a log database through a shared JdbcTemplate, and prunes that database on timers.
 * getDB lazily builds one static connection description. It uses the embedded "logdb" store, or a
 * connection supplied by a LogDBRecordProcessor plugin, and an environment-change listener drops
 * it so the next call rebuilds it. Each record method is synchronized on the instance. On its
 * first call it runs init to create tables, indexes and cleanup timers, then builds an Insert from
 * a record singleton and executes it. The state field gates these writes: they happen only while
 * it is STATE_ON.
 */
package com.fr.record;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.HSQLDialect;
import com.fr.data.core.db.dml.Delete;
import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.dml.Update;
import com.fr.data.core.db.dml.Where;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.general.DateUtils;
import com.fr.general.DeclareRecordType;
import com.fr.general.ExecuteInfo;
import com.fr.general.FRLogCleanRate;
import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;
import com.fr.general.IOUtils;
import com.fr.general.RecordManager;
import com.fr.plugin.ExtraClassManager;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.StableUtils;
import com.fr.stable.fun.LogDBRecordProcessor;

import java.io.IOException;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class DBRecordManager implements RecordManager {
    /**
     * Static and public; each successful init replaces it with a new Timer that holds the weekly
     * trace-clearing task and the periodic log-deletion task.
     */
    public static java.util.Timer DB_RECORD_MANAGER_TIMER = null;
    /**
     * Created in init after the tables exist; the record methods and both timer tasks execute
     * through it, so none of them can run before init has succeeded.
     */
    private JdbcTemplate  jdbcTemplate;
    private int dayofweek = 7;//将保留一周的信息
    private int dayofmouth = 30;//将保留默认三个月的信息不过此参数是可变的，可供用户设置
    private int hourofday = 24;
    private int secondofhour = 3600;
    private int thousand = 1000;
    /**
     * Starts at 3 and is overwritten from the configured clean rate in initDelTraceTimer, before
     * the cleanup period is computed from this value.
     */
    private int rate = 3;

    /**
     * Shared by all instances and by FunctionRecorderManager; null means getDB must rebuild it,
     * and both shutdown paths reset it to null.
     */
    private static JDBCDatabaseConnection databaseConnection;
    /**
     * Makes sure the shutdown hook is added once per class load, however many times the connection
     * is rebuilt.
     */
    private static boolean shutdownHookAdded = false;

    private static final int STATE_ERROR = -2;
    private static final int STATE_OFF = -1;
    private static final int STATE_ON = 1;

    /**
     * STATE_ON lets writes through; STATE_OFF marks init or an insert in progress; STATE_ERROR
     * marks a failed init. The last two are both <= STATE_OFF, so the record methods return
     * without writing.
     */
    private int state = STATE_OFF;
    /**
     * Set before init does any work, so a failed init is never retried and the instance stays in
     * STATE_ERROR.
     */
    private boolean inited = false;

    static {
        // Dropping the cached connection on an environment change makes the next getDB rebuild it
        // for the new environment.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                databaseConnection = null;
            }
        });
    }

    /**
     * Starts in STATE_ON so that the first record call gets past the state check and triggers
     * init.
     */
    public DBRecordManager() {
        this.state = STATE_ON;
    }

    /**
     * Holds STATE_OFF while it creates the record tables and their indexes, the JdbcTemplate and
     * the cleanup timers. Any exception leaves STATE_ERROR and is rethrown to the recording
     * caller. The setup connection is closed in every case.
     */
    private void init() throws Exception {
        this.inited = true;
        this.state = STATE_OFF;
        Connection conn = null;

        try {
            conn = getDB().createConnection();
            RecordTables tables = new RecordTables();
            tables.generatorModuleTables(conn);
            tables.generateIndexs(conn);

            jdbcTemplate = new JdbcTemplate(getDB());
            initDelTraceTimer();
        } catch (Exception e) {
            this.state = STATE_ERROR;
            throw e;
        } finally {
            DBUtils.closeConnection(conn);
        }

        this.state = STATE_ON;
    }

    /**
     * True in both STATE_ON and STATE_OFF, so it reports false only after init has failed.
     */
    public boolean isOK() {
        synchronized (this) {
            return this.state != STATE_ERROR;
        }
    }

    /**
     * 获得日志数据库
     *
     * @return 日志数据库
     */
    public static synchronized JDBCDatabaseConnection getDB() {
        // Also the path that rebuilds the connection after an environment change or shutdownDB has
        // cleared it.
        if (databaseConnection == null) {
            initLogDBConnection();
        }

        // The shutdown hook is registered only once. It checks for null under the class lock, so
        // shutdown is sent only while a connection is cached.
        if (shutdownHookAdded) {
            return databaseConnection;
        }
        shutdownHookAdded = true;
        // At JVM exit this hook sends the statement "shutdown" on a fresh connection without
        // consulting the plugin processor, unlike shutdownDB. Its exceptions are swallowed so that
        // exit continues.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                try {
                    synchronized (DBRecordManager.class) {
                        if (databaseConnection != null) {
                            try {
                                databaseConnection.createConnection().createStatement().execute("shutdown");
                            } finally {
                                databaseConnection = null;
                            }
                        }
                    }
                } catch (Exception e) {
                    //do nothing
                }
            }
        });

        return databaseConnection;
    }

    private static void initLogDBConnection() {
        if (databaseConnection == null) {
            LogDBRecordProcessor processor = ExtraClassManager.getInstance().getLogRecordProcessor();
            if (processor == null) {
                // Without a plugin processor, the log store is the embedded database named
                // "logdb".
                databaseConnection = DBUtils.getEmbeddedDB("logdb", 5);
            } else {
                databaseConnection = getLogDBConnection(processor);
            }
        }
    }

    /**
     * Copies the driver, URL, credentials and both charset names from the plugin into a new
     * connection description.
     */
    private static JDBCDatabaseConnection getLogDBConnection(LogDBRecordProcessor logRecordProcessor) {
        JDBCDatabaseConnection jdbcConnection = new JDBCDatabaseConnection(logRecordProcessor.driver(),
                logRecordProcessor.url(),
                logRecordProcessor.username(),
                logRecordProcessor.password());
        jdbcConnection.setOriginalCharsetName(logRecordProcessor.originalCharset());
        jdbcConnection.setNewCharsetName(logRecordProcessor.newCharset());
        return jdbcConnection;
    }

    /**
     * 关闭数据库
     *
     * @throws Exception 发生异常时抛出
     */
    public static synchronized void shutdownDB() throws Exception {
        // Does nothing when no connection is cached. Otherwise the cached connection is cleared
        // even if the shutdown call throws, so the next getDB starts fresh.
        if (databaseConnection != null) {
            try {
                Connection conn = databaseConnection.createConnection();
                // A plugin processor decides how its own database is shut down; the embedded store
                // gets the plain "shutdown" statement.
                LogDBRecordProcessor processor = ExtraClassManager.getInstance().getLogRecordProcessor();
                if (processor == null) {
                    conn.createStatement().execute("shutdown");
                } else {
                    processor.showdown(conn);
                }
            } finally {
                databaseConnection = null;
            }
        }
    }

    /**
     * 记录错误的执行信息
     */
    public void recordErrorInfo(String tname, short type, String sinfo, String msg, String arrorTrace) throws Exception {
        // Every record method follows this pattern: skip when OFF or ERROR, run init once, then
        // drop to STATE_OFF around the insert. Java monitors are re-entrant, so a nested record
        // call from the same thread during the insert sees STATE_OFF and returns instead of
        // recursing. The finally restores STATE_ON even when the insert throws.
        synchronized (this) {
            if (this.state <= STATE_OFF) {
                return;
            }

            if (!inited) {
                // If init throws, the exception reaches the caller, and this call and all later
                // ones write nothing.
                init();
            }

            this.state = STATE_OFF;
            try {
                // ErrorRecord returns null only for a null log time, which cannot happen here
                // because a fresh Date is passed.
                Insert insert = ErrorRecord.getInstance().createInsert(tname, type, sinfo, msg, arrorTrace, new Date());
                executeInsert(insert);
            } finally {
                this.state = STATE_ON;
            }
        }
    }


    /**
     * 记录计划任务的执行信息
     */
    public void recordScheduleInfo(String tname, short type, String sinfo, String msg, String arrorTrace, String cmd) throws Exception {
        synchronized (this) {
            if (state <= STATE_OFF) {
                return;
            }

            if (!inited) {
                init();
            }

            this.state = STATE_OFF;
            try {
                SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-DD HH:mm:ss");
                Date date = dateformat.parse(dateformat.format(new Date()));
                Insert insert = ScheduleRecord.getInstance().createInsert(tname, type, sinfo, msg, arrorTrace, date, cmd);
                executeInsert(insert);
            } finally {
                this.state = STATE_ON;
            }
        }
    }

    /**
     * 记录模板的操作信息
     */
    public void recordFSInfo(String tname, String sinfo, String msg) throws Exception {
        synchronized (this) {
            if (this.state <= STATE_OFF) {
                return;
            }

            if (!inited) {
                init();
            }

            this.state = STATE_OFF;
            try {
                Insert insert = FSRecord.getInstance().createInsert(tname, sinfo, msg);
                executeInsert(insert);
            } finally {
                this.state = STATE_ON;
            }
        }
    }

    /**
     * 记录可执行、可批量导出、可填报表单的执行角色信息和执行时间等。
     */
    public void recordExecuteInfo(String tname, DeclareRecordType type, ExecuteInfo executeInfo) throws Exception {
        synchronized (this) {
            if (this.state <= STATE_OFF) {
                return;
            }

            if (!inited) {
                init();
            }

            this.state = STATE_OFF;
            try {
                Insert insert = ExecuteRecord.getInstance().createInsert(tname, type.getTypeMark(), executeInfo);
                executeInsert(insert);
            } finally {
                this.state = STATE_ON;
            }
        }
    }

    /**
     * Delegates unchanged, so access without execution lands in the same execute-record table.
     */
    public void recordAccessNoExecuteInfo(String tname, DeclareRecordType type, ExecuteInfo executeInfo) throws Exception {
        this.recordExecuteInfo(tname, type, executeInfo);
    }


    /**
     * 记录报表的导出情况
     */
    public void recordExportInfo(String tname, String sinfo, DeclareRecordType type, long time, String fileType) throws Exception {
        synchronized (this) {
            if (this.state <= STATE_OFF) {
                return;
            }

            if (!inited) {
                init();
            }
            this.state = STATE_OFF;
            try {
                // Packs the export time and file type into an ExecuteInfo, because ExportRecord's
                // createInsert takes one.
                ExecuteInfo executeInfo = new ExecuteInfo(sinfo, time, fileType);
                Insert insert = ExportRecord.getInstance().createInsert(tname, type.getTypeMark(), executeInfo);
                executeInsert(insert);
            } finally {
                this.state = STATE_ON;
            }
        }
    }

    /**
     * 记录报表的打印信息
     */
    public void recordPrintInfo(String tname, String sinfo, DeclareRecordType type) throws Exception {
        synchronized (this) {
            if (this.state <= STATE_OFF) {
                return;
            }

            if (!inited) {
                init();
            }

            this.state = STATE_OFF;
            try {
                Insert insert = PrintRecord.getInstance().createInsert(tname, type.getTypeMark(), sinfo);
                executeInsert(insert);
            } finally {
                this.state = STATE_ON;
            }
        }
    }

    /**
     * A null Insert, which the record builders return when required data is missing, is skipped
     * without error.
     */
    private void executeInsert(Insert insert) throws Exception {
        if (insert != null) {
            jdbcTemplate.execute(insert);
        }
    }

    /**
     * 删除Error表中trace列信息及过期日志的计时器
     */
    private void initDelTraceTimer() {
        // Each call creates a new non-daemon Timer thread and overwrites the static reference.
        DB_RECORD_MANAGER_TIMER = new Timer();
        long currentSysTime = System.currentTimeMillis();

        long OneWeekLen = (long) dayofweek * hourofday * secondofhour * thousand;//最原始的一周时长
        long curTime = currentSysTime / OneWeekLen;
        long timeTmp = curTime + 1;

        // Rounds up to the next multiple of the week length (604,800,000 ms) since the epoch. For
        // example, a current time of 1,000,000,000,000 ms is 1653 full weeks, so the first run is
        // at 1654 * 604,800,000 = 1,000,339,200,000 ms.
        long DelTrace_StartTime = timeTmp * OneWeekLen;

        // A missing configured clean rate falls back to three months. The rate is stored in the
        // field so that DelTimerTask4Log uses the same span.
        FRLogCleanRate logCleanRate = ConfigManager.getProviderInstance().getLogCleanRate();
        if (logCleanRate == null) {
            logCleanRate = FRLogCleanRate.THREE_MONTHS;
        }
        rate = logCleanRate.getRate();

        // rate * 30 days; with the default rate of 3 this is 90 days = 7,776,000,000 ms, which is
        // why the long cast is needed to avoid int overflow.
        long OneMonthLen = (long) rate * dayofmouth * hourofday * secondofhour * thousand;
        // Rounds up the same way as the weekly start, so the deletion task first runs at the next
        // whole multiple of this period since the epoch.
        long Log_Start_Time = (currentSysTime / OneMonthLen + 1) * OneMonthLen;

        // Both tasks run on the one timer thread, so a long deletion delays the trace clearing and
        // vice versa.
        DB_RECORD_MANAGER_TIMER.schedule(new DelTimerTask(), new Date(DelTrace_StartTime), OneWeekLen);
        DB_RECORD_MANAGER_TIMER.schedule(new DelTimerTask4Log(), new Date(Log_Start_Time), OneMonthLen);
    }

    /**
     * Snapshots the log directory, then deletes rows older than the retention span from each
     * listed table.
     */
    private class DelTimerTask4Log extends TimerTask {//删除log保留对应时间范围内的日志
        String[] tableNames = {"fr_exerecord", ErrorRecord.TABLE_NAME, "fr_exprecord", "fr_fsrecord", "fr_schedulerecord", "fr_ptrecord"};

        public void run() {
            //在Log_DelTimerTask执行之前先复制整个logdb文件夹下面的文件。
            String envPath = FRContext.getCurrentEnv().getPath();
            // Copies the whole logdb directory under logdbcopy into a folder named with the
            // current timestamp. A failed copy is only logged, and the deletion still proceeds.
            String logdbDirPath = StableUtils.pathJoin(envPath, "logdb");//原始logdb的路径
            String dateStr = DateUtils.getDate2AllIncludeSSS(new Date(System.currentTimeMillis()));
            String logdbDirCopyPath = StableUtils.pathJoin(envPath, "logdbcopy", "logdb" + dateStr);
            try {
                IOUtils.copyFilesInDirByPath(logdbDirPath, logdbDirCopyPath);
            } catch (IOException e) {
                FRLogger.getLogger().error("Logdb Copy failed! : " + e.getMessage(), e);
            }
            // The cutoff is now minus rate * 30 days, recomputed on each run from the rate that
            // init set.
            Where where = new Where();
            where.addColumn(ErrorRecord.LOGTIME_COLUMNNAME, ErrorRecord.LOGTIME_COLUMNTYPE, 4, new Date(System.currentTimeMillis() - (long) rate * dayofmouth * hourofday * secondofhour * thousand));

            // Each table's delete is caught separately, so one failing table does not stop the
            // others.
            for (String tableName : tableNames) {//批量删除
                Delete delete = new Delete(new Table(tableName), where, new HSQLDialect());
                try {
                    jdbcTemplate.execute(delete);
                } catch (Exception e) {
                    FRLogger.getLogger().error("Log_DelTimerTask action failed! : " + e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Keeps the error rows but nulls their trace column. The filter compares logtime against a
     * 7-day and a 30-day cutoff, and trace against the empty string.
     */
    private class DelTimerTask extends TimerTask {
        public void run() {
            // Both cutoffs are taken from the time of each run; the 30-day one uses dayofmouth
            // directly, not the configured rate.
            Where where = new Where();
            Date weekly_time = new Date(System.currentTimeMillis() - (long) dayofweek * hourofday * secondofhour * thousand);
            Date monthly_time = new Date(System.currentTimeMillis() - (long) dayofmouth * hourofday * secondofhour * thousand);
            where.addColumn(ErrorRecord.LOGTIME_COLUMNNAME, ErrorRecord.LOGTIME_COLUMNTYPE, 4, weekly_time);
            where.addColumn(ErrorRecord.LOGTIME_COLUMNNAME, ErrorRecord.LOGTIME_COLUMNTYPE, 2, monthly_time);
            where.addColumn(ErrorRecord.TRACE_COLUMNNAME, ErrorRecord.TRACE_COLUMNTYPE, 1, "");
            Update update = new Update(new Table(ErrorRecord.TABLE_NAME), where, new HSQLDialect());
            // Setting trace to null removes the trace text while the rest of each matching error
            // row stays.
            update.addColumn(ErrorRecord.TRACE_COLUMNNAME, ErrorRecord.TRACE_COLUMNTYPE, null);
            try {
                jdbcTemplate.execute(update);
            } catch (Exception e) {
                FRLogger.getLogger().error("Log_DelTimerTask action failed! : " + e.getMessage(), e);
            }
        }
    }
}
