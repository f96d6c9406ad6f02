/*
 * Counts how often each function id is used and flushes the counts to the log database. The
 * singleton is built when the class loads, and its constructor calls init, which binds a
 * JdbcTemplate to DBRecordManager.getDB and starts a timer. The timer task fires at once and then
 * every two minutes. When the map holds counts, the task serializes them to JSON, makes sure
 * fr_functionrecord exists, inserts one row and clears the map. If the write fails, the counts are
 * kept for the next flush.
 */
package com.fr.record;

import com.fr.base.FRContext;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.AbstractTableObject;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.core.db.tableObject.TableObject;
import com.fr.json.JSONObject;
import com.fr.stable.fun.FunctionProcessor;
import com.fr.stable.fun.impl.AbstractFunctionProcessor;

import java.sql.Connection;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 所有的功能日志信息.
 */
public class FunctionRecorderManager extends AbstractFunctionProcessor {
    /**
     * 120,000 ms, i.e. two minutes between flushes.
     */
    private static final long SLEEP_TIME = 120000;

    /**
     * Maps each function id to its usage count since the last successful flush; recordFunction
     * fills it and recordIntoDB clears it.
     */
    private ConcurrentHashMap<Integer,Integer> funcMap = new ConcurrentHashMap<Integer,Integer>();
    private Timer scheduleTimer;
    private JdbcTemplate jdbcTemplate;

    private static FunctionRecorderManager functionRecorderManager = new FunctionRecorderManager();

    public static FunctionRecorderManager getInstance() {
        return functionRecorderManager;
    }

    private FunctionRecorderManager() {
        init();
    }

    /**
     * Failures are logged by message only and not rethrown, so construction of the singleton still
     * completes.
     */
    public void init() {
        try {
            jdbcTemplate = new JdbcTemplate(DBRecordManager.getDB());
            initRecordTimer();
        } catch(Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }
    }

     /**
     * 执行SQL插入语句
     * @param insert 插入对象
     */
    private void executeInsert(Insert insert) throws Exception{
        if (insert != null) {
            jdbcTemplate.execute(insert);
        }
    }

    /**
     * 记录指定的功能，同时修改map中其出现的次数
     * @param fp FunctionProcessor
     */
	@Override
     public void recordFunction(FunctionProcessor fp) {
        recordFunction(fp.getId());
    }
    /**
     * 记录指定的功能，同时修改map中其出现的次数
     * @param funcId 功能编号
     */
    @Override
    public void recordFunction(int funcId) {
        // The first call for an id stores 1, and each later call stores the previous count plus
        // one, e.g. 3 after three calls.
        int times = 0;
        if (funcMap.containsKey(funcId)) {
            times = (int) funcMap.get(funcId);
        }
        funcMap.put(funcId, ++times);
    }

    /**
     * 向数据库写入每台机器产生的这段时间函数记录
     */
    protected void recordIntoDB() {
        // The whole map becomes one JSON object; for example, three uses of id 12 give an object
        // mapping 12 to 3.
        String funcStr = this.toString();

        Insert insert = FunctionRecord.getInstance().createInsert(funcStr, new Date());
        Connection conn = null;
        try {
        	TableObject tableObj = new FR_FUNCTIONRECORD();
            conn = DBRecordManager.getDB().createConnection();
            // Creating the table on each flush makes sure it exists before the insert.
            tableObj.createTable(conn);
            executeInsert(insert);
        }catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
            // Returning here skips the clear below, so the unsaved counts go out with the next
            // flush.
            return;
        }finally{
            DBUtils.closeConnection(conn);
        }
        funcMap.clear();
    }

    private void initRecordTimer() {
        scheduleTimer = new java.util.Timer();
        scheduleTimer.schedule(new FunctionRecordTimerTask(),new Date(),SLEEP_TIME);
    }

    private class FunctionRecordTimerTask extends TimerTask{

		@Override
		public void run() {

			// An empty map means there is nothing to write, so no table creation or insert
			// happens.
			if (funcMap.isEmpty()) {
                return;
            }
			
			recordIntoDB();
		}

    }

    /**
     * Table definition used by recordIntoDB: func as a column of size 255, plus logtime.
     */
    protected class FR_FUNCTIONRECORD extends AbstractTableObject {
        @Override
        public Table getTable() {
            return new Table(FunctionRecord.TABLE_NAME);
        }

        public void initColumns() {
            addColumn(FunctionRecord.FUNC_COLUMNNAME, FunctionRecord.FUNC_COLUMNTYPE, new ColumnSize(255));
            addColumn(FunctionRecord.LOGTIME_COLUMNNAME, FunctionRecord.LOGTIME_COLUMNTYPE, new ColumnSize());
        }
    }

    /**
     * 读取当前map里面的内容
     * 如果为空则返回true
     * @return boolean
     */
    protected boolean isEmpty() {
    	return funcMap.isEmpty();
    }

    @Override
	public String toString() {
        //以JSON格式保存到数据库
    	JSONObject  json = new JSONObject(funcMap);
        return json.toString();
    }
}
