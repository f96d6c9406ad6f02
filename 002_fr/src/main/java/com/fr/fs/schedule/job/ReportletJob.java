/*
 * Quartz job base class for scheduled report tasks. execute calls initData, then the optional
 * execute-class condition, and only then the subclass's executeReport. initData loads the task,
 * skips a firing it has already seen for the same fire time and task id, and fills the protected
 * fields that subclasses use. Subclasses call the helpers here to check the execute formula for
 * each workbook, log failures or skips, and reschedule the task after its repeat time. The
 * fire-time/task-id set is static, so every job instance in the process shares it.
 */
package com.fr.fs.schedule.job;

import com.fr.base.BaseXMLUtils;
import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.data.TableDataSource;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.fs.schedule.ViewScheduleSavedInfo;
import com.fr.fs.web.ShowType;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.general.Inter;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.core.namespace.SimpleCellValueNameSpace;
import com.fr.report.report.Report;
import com.fr.schedule.entry.EntryManager;
import com.fr.schedule.task.ScheduleTask;
import com.fr.schedule.util.ExecuteCondition;
import com.fr.schedule.util.ExecuteType;
import com.fr.schedule.util.ScheduleLogUtils;
import com.fr.script.Calculator;
import com.fr.stable.FormulaProvider;
import com.fr.stable.StableUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.bridge.StableFactory;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import com.fr.web.core.Reportlet;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class ReportletJob implements Job
{
    protected static final int MINUTES = 60;
    protected static final int MILLISECOND = 1000;
    /**
     * Keys are "<fireTimeMillis>_<taskID>", e.g. fire time 1000 for task 7 gives "1000_7". No code
     * shown here removes a key.
     */
    protected static Set fireTimeAndTaskID = new HashSet();
    /**
     * getExecuteParameter adds the formula under this name, and checkExecuteFormula reads it back
     * from each record map.
     */
    protected static final String FORMULA_PARAMETER_NAME = "executeFormula";
    protected ScheduleTask scheduleTask;
    protected String reportPath;
    protected Date scheduledFireTime;
    protected JobDataMap jobDataMap;
    protected long taskID;
    protected Reportlet reportlet;
    protected List<Map> record_list;
    protected List<Parameter> arrayParaList;
    protected FRLogger log = FRLogger.getLogger();

    /**
     * The order matters: checkExecuteClass and executeReport both use scheduleTask, which only
     * initData sets.
     */
    public void execute(JobExecutionContext context) throws JobExecutionException {
        if (!initData(context)) {
            return;
        }
        if (!checkExecuteClass()) {
            return;
        }
        executeReport();
    }

    protected abstract void executeReport();

    /**
     * A false result skips the run without an error. Runtime exceptions are logged and rethrown to
     * Quartz; checked exceptions are logged and the run is skipped.
     */
    private boolean initData(JobExecutionContext context) throws JobExecutionException {
        try {
            this.scheduledFireTime = context.getScheduledFireTime();
            this.jobDataMap = context.getMergedJobDataMap();
            this.taskID = jobDataMap.getLong("__task__");
            // The duplicate check comes before the task is loaded, so a repeated firing of the
            // same fire time and task never reaches the DAO.
            if (checkIsDuplicated()) {
                return false;
            }
        	// A task object carried in the job data under "__restarttask__" is used instead of
        	// loading the task from storage.
        	if (jobDataMap.get("__restarttask__") != null) {
                this.scheduleTask = (ScheduleTask) jobDataMap.get("__restarttask__");
            } else {
                this.scheduleTask = (ScheduleTask) ScheduleContext.createDAOSession().load(ScheduleTask.class, taskID);
            }
            // A task with no scheduled output may still run when its show type is WRITE.
            if (scheduleTask == null || (scheduleTask.getScheduledOutput() == null && scheduleTask.getShowType() != ShowType.WRITE)) {
                return false;
            }

        	this.reportPath = scheduleTask.getReportletPath();
        	if(reportPath==null){
        		logReportPathError();
        		return false;
        	}
        	logTipInfo();
            return true;
        } catch (RuntimeException exp) {
            ScheduleLogUtils.error(exp);
            throw exp;
        } catch (Exception exp) {
            ScheduleLogUtils.error(exp);
            return false;
        }
    }

    /**
     * Check-then-add: the first call for a key records it and returns false; later calls with the
     * same key return true.
     */
    private boolean checkIsDuplicated() {
        if (fireTimeAndTaskID.contains(this.scheduledFireTime.getTime() + "_" + this.taskID)) {
            return true;
        }
        fireTimeAndTaskID.add(this.scheduledFireTime.getTime() + "_" + this.taskID);
        return false;
    }

    /**
     * Without FORMULA type, the task's array is returned unchanged. With it, an "executeFormula"
     * parameter holding the task's formula is appended: 2 task parameters give an array of 3 with
     * the formula at index 2, and a null array gives an array of 1.
     */
    protected Parameter[] getExecuteParameter() {
        Parameter[] para = scheduleTask.getParametersToArray();
        int paraSize = 0;
        if (scheduleTask.getExecuteType() == ExecuteType.FORMULA) {
            Parameter executeFormulaParameter = new Parameter();
            executeFormulaParameter.setName(FORMULA_PARAMETER_NAME);
            FormulaProvider formula = (FormulaProvider) StableFactory.createXmlObject("Formula");
            formula.setContent(scheduleTask.getExecuteFormula());
            executeFormulaParameter.setValue(formula);
            if (para != null) {
                paraSize = para.length;
            }
            Parameter[] temp = new Parameter[paraSize + 1];
            if (paraSize > 0) {
                System.arraycopy(para, 0, temp, 0, para.length);
            }
            temp[paraSize] = executeFormulaParameter;
            para = temp;
        }
        return para;
    }

    private boolean checkExecuteClass() {
        if (scheduleTask.getExecuteType() != ExecuteType.EXECUTECLASS) {
            return true;
        }
        return executeClass();
    }

    /**
     * A trailing ".class" is stripped, e.g. "com.x.Cond.class" becomes "com.x.Cond". The class is
     * created with its no-arg constructor. A false result or any exception logs a skip or an
     * error, reschedules the task and stops the run.
     */
    private boolean executeClass() {
        try {
            String executeClass = scheduleTask.getExecuteClass();
            String suffix = ".class";
            if (executeClass.endsWith(suffix)) {
                executeClass = executeClass.substring(0, executeClass.length() - suffix.length());
            }
            ExecuteCondition condition = (ExecuteCondition) GeneralUtils.classForName(executeClass).newInstance();
            boolean execute = condition.execute();
            if (!execute) {
                log.scheduleInfo(scheduleTask.getName(), getExecuteFailLog(), Inter.getLocText("FS-Schedule-Skip_Execute"));
                restartTask();
            }
            return execute;
        } catch (Exception exp) {
            log.scheduleError(scheduleTask.getName(), getExecuteFailLog(), exp);
            restartTask();
            return false;
        }
    }

    protected boolean checkExecuteFormula(Map map,ResultWorkBook workBook) {
        if (scheduleTask.getExecuteType() != ExecuteType.FORMULA) {
            return true;
        }
        try {
            // The formula comes from the record map, where it arrived as the executeFormula
            // parameter. evaluateFormula never returns null, so the unboxing below is sound.
            Boolean execute = evaluateFormula((Formula) map.get(FORMULA_PARAMETER_NAME), workBook);
            if (!execute) {
                log.scheduleInfo(scheduleTask.getName(), getExecuteFailLog(), Inter.getLocText("FS-Schedule-Skip_Execute"));
                restartTask();
            }
            return execute;
        } catch (Exception exp) {
            log.scheduleError(scheduleTask.getName(), getExecuteFailLog(), exp);
            restartTask();
            return false;
        }
    }

    /**
     * VIEW tasks get the report-failure text and other show types get the reporting-action failure
     * text. A restart count is appended when counts > 0, then the task is rescheduled.
     */
    protected void dealWithException(Exception exp) {
        StringBuilder info = new StringBuilder();
        if (scheduleTask.getShowType() == ShowType.VIEW || scheduleTask.getShowType() == ShowType.VIEW) {
            info.append(Inter.getLocText("FS-Schedule-CPR_FAILED"));
        } else {
            info.append(ScheduleLogUtils.combineByColon("FS-Schedule-Reporting_Action", Inter.getLocText("FS-Generic-Simple_Failed")));
        }
         if (scheduleTask.getCounts() > 0) {
            info.append(ScheduleLogUtils.combineByBrackets("RESTART", scheduleTask.getCounts()));
        }
        log.scheduleError(scheduleTask.getName(), info.toString(), exp);
        restartTask();
        ScheduleLogUtils.error(exp);
    }

    protected void logReportPathError(){
        log.error("[Schedule] ReportletJob : Report path is Null...");
    }

    protected String getExecuteFailLog() {
        StringBuilder info = new StringBuilder();
        if (scheduleTask.getShowType() == ShowType.WRITE) {
            info.append(ScheduleLogUtils.combineByColon("FS-Schedule-Reporting_Action", Inter.getLocText("FS-Generic-Simple_Skip")));
        } else {
            info.append(Inter.getLocText("FS-Schedule-CPR_SKIP"));
        }
        if (scheduleTask.getCounts() > 0) {
            info.append(ScheduleLogUtils.combineByBrackets("RESTART", scheduleTask.getCounts()));
        }
        return info.toString();
    }

    protected void logTipInfo(){
        log.info("[Schedule] The Task '" + scheduleTask.getName() + "' of " + reportPath + " starts! ReportPath : " + reportPath);
    }

    protected void restartTask(){
        // repeatTime is in minutes: "5" gives 5 * 60 * 1000 = 300000 ms. A non-numeric value
        // throws NumberFormatException.
        EntryManager.reStartTask(scheduleTask, Integer.parseInt(scheduleTask.getRepeatTime()) * MINUTES * MILLISECOND);
    }

    /**
     * Evaluates the execute formula against the result workbook, with $date set to the scheduled fire time.
     */
    protected Boolean evaluateFormula(Formula formula, ResultWorkBook workBook) throws Exception {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(scheduledFireTime.getTime());
        Calculator c = Calculator.createCalculator();
        c.set("$date", cal.getTime());
        // Only the first sheet is set as the formula's Report, and the workbook itself serves as
        // the table data source.
        c.setAttribute(Report.class, workBook.getReport(0));
        c.pushNameSpace(SimpleCellValueNameSpace.getInstance());
        c.setAttribute(TableDataSource.class, workBook);
        try {
            Object obj = c.evalValue(formula);
            // A non-Boolean result or an evaluation error counts as false, so the run is skipped.
            if(obj instanceof Boolean){
            	return (Boolean) obj;
            }else{
            	return false;
            }
        } catch (UtilEvalError ee) {
            return false;
        }
    }

    protected void exportViewScheduleSavedInfo(File path, ViewScheduleSavedInfo scheduledSavedInfo) throws FileNotFoundException {
        // One "<path>/<username>/info.xml" is written for each fr_username value. Nothing is
        // written when the saved info has no such parameter.
        Object username[] = scheduledSavedInfo.getParameterValues("fr_username");
        if (username != null) {
            for (int i = 0; i < username.length; ++i) {
                File file = new File(path, StableUtils.pathJoin(new String[] { username[i].toString(), "info.xml" }));
                FileOutputStream fos = new FileOutputStream(file);
                BaseXMLUtils.writeXMLFile(fos, scheduledSavedInfo);
            }
        }
    }



}
