/*
 * Runs a scheduled report in analysis (view) mode. The task's parameters are expanded into one
 * parameter map per record; each map yields an executed workbook whose exported files go into a
 * directory for this task and fire time. The parameter map each file came from is recorded in a
 * ViewScheduleSavedInfo, which is written after the loop. All exported files are then handed to
 * the task's file action. Fields set by the parent's initData (scheduleTask, reportPath,
 * scheduledFireTime) must be in place before executeReport runs.
 */
package com.fr.fs.schedule.job;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.fs.schedule.ViewScheduleSavedInfo;
import com.fr.fs.web.ShowType;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.AnalyWorkBook;
import com.fr.report.ReportHelper;
import com.fr.schedule.util.ScheduleLogUtils;
import com.fr.schedule.util.ScheduleUtils;
import com.fr.script.Calculator;
import com.fr.stable.ActorFactory;
import com.fr.stable.StableUtils;
import com.fr.web.WebletException;
import com.fr.web.request.ReportletRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class AnalyReportletJob extends ReportletJob
{
    private ViewScheduleSavedInfo viewScheduleSavedInfo;
    private File saveDirectory;
    private static final ShowType SHOWTYPE = ShowType.VIEW;
    private List attachFileList;

    protected void executeReport()
    {
        attachFileList = new ArrayList();
        record_list = new ArrayList();
        arrayParaList = new ArrayList();
        // Takes the name between the last "/" and the last ".", e.g. "/sales/monthly.cpt" gives
        // "monthly". reportPath must contain a "." after its last "/", and this line sits outside
        // the try.
        String reportName = (String) reportPath.subSequence(reportPath.lastIndexOf("/") + 1, reportPath.lastIndexOf("."));
        // The output directory depends on the task name and the scheduled fire time, so each
        // firing writes to its own directory.
        saveDirectory = ScheduleUtils.getTaskTimeDirFile(scheduleTask.getScheduledOutput().getFileRepository(), scheduleTask.getName(), scheduledFireTime);
        if (!saveDirectory.exists()){
            StableUtils.mkdirs(saveDirectory);
        }
        try {
            reportlet = ReportHelper.generateReportlet(reportPath);
            // The template is checked on disk under the environment's "reportlets" folder; a
            // missing one only logs and returns, with no failure entry and no restart.
            if(!new File(StableUtils.pathJoin(new String[]{FRContext.getCurrentEnv().getPath(),"reportlets", reportPath})).exists()) {
                log.error("[Schedule] Not found reportlet: " + reportPath);
                return;
            }
            // The two empty lists are passed in and read afterwards: record_list as one parameter
            // map per output record, arrayParaList as the array-valued parameters.
            ScheduleUtils.calculatorParameters(getExecuteParameter(), record_list, arrayParaList);
            viewScheduleSavedInfo = new ViewScheduleSavedInfo();
            viewScheduleSavedInfo.setShowType(SHOWTYPE);
            if(!arrayParaList.isEmpty()){
                viewScheduleSavedInfo.setFArrayParameters((Parameter[]) arrayParaList.toArray(new Parameter[arrayParaList.size()]));
            }
            File[] files = new File[]{};
            List exportedFiles = new ArrayList();
            // Array parameter names feed into each record's output file name together with the
            // record index.
            String[] parSet = new String[arrayParaList.size()];
            int pSize = parSet.length;
            for(int i=0;i< pSize;i++){
               parSet[i] = ((Parameter)arrayParaList.get(i)).getName();
            }
            int rSize = record_list.size();
            for (int i = 0; i < rSize; i++) {
                Map para = (Map) record_list.get(i);
                AnalyWorkBook workBook = checkReport(para);
                // A null workbook ends the whole job: later records, the saved info and the file
                // action are all skipped.
                if (ComparatorUtils.equals(workBook, null)) {
                    return;
                }
                String outputName = ScheduleUtils.createOutputReportName(reportName, i, parSet);
                // files is reassigned on each iteration; exportedFiles keeps every record's files
                // for the file action after the loop.
                files = scheduleTask.getScheduledOutput().exportAnalyReportFiles(workBook, outputName, saveDirectory);
                exportedFiles.addAll(Arrays.asList(files));
                dealWithInfo(files, para);
            }
            // Written only after the loop, so the info file holds the file mappings of every
            // record.
            exportViewScheduleSavedInfo(saveDirectory, viewScheduleSavedInfo);
            DoFileActionJob.doFileAction(scheduleTask, exportedFiles);
            log.info("[Schedule] The Task '" + scheduleTask.getName() + "' of " + reportPath + " has finished!");
        } catch (Exception exp) {
            // Any failure in the steps above is logged as a failed run and the task is
            // rescheduled.
            dealWithException(exp);
        }
    }

    /**
     * Returns null when the report cannot be created or the execute formula is not true for this
     * record; otherwise returns the workbook executed with the "view" actor.
     */
    private AnalyWorkBook checkReport(Map aMap) {
        TemplateWorkBook report = null;
        try {
            report = (TemplateWorkBook) reportlet.createReport(new ScheduleReportletRequestImpl(aMap));
        } catch (WebletException e) {
            log.error(ScheduleLogUtils.combineByColon("Not_Found_Reportlet", reportPath));
        }
        // createReport may have failed or returned nothing
        if (report == null) {
            log.error(ScheduleLogUtils.combineByColon("Not_Found_Reportlet", reportPath));
            return null;
        }

        // The record's map is set as the thread's name space before execute, so formulas in the
        // template can resolve the record's parameter values.
        Calculator.putThreadSavedNameSpace(ParameterMapNameSpace.create(aMap));
        AnalyWorkBook workBook = (AnalyWorkBook) report.execute(aMap, ActorFactory.getActor("view"));
        // 检验一下 公式不通过调过决策
        if (!checkExecuteFormula(aMap, workBook)) {
            return null;
        }
        return workBook;
    }

    /**
     * A success is logged for each record, and the restart counter is reset to 0. A non-zero
     * counter means this run is a restart, so "RESTART" and the count are appended first.
     */
    private void dealWithInfo(File[] tmp, Map aMap) {
        String info = Inter.getLocText("FS-Schedule-CPR_SUCCESS");
        if (scheduleTask.getCounts() > 0) {
            info += ScheduleLogUtils.combineByBrackets("RESTART", scheduleTask.getCounts());
        }
        log.scheduleInfo(scheduleTask.getName(), info);
        scheduleTask.setCounts(0);
        int size = tmp.length;
        for (int i = 0; i < size; i++) {
            viewScheduleSavedInfo.addMapTemplateFileName(aMap, tmp[i].getName());
            // Every file is mapped to its parameter map, but only files not ending in ".cpr" are
            // collected as attachments.
            if (!tmp[i].getName().endsWith(".cpr")) {
                attachFileList.add(tmp[i]);
            }
        }
    }
    /**
     * Presents a parameter map as a ReportletRequest: getParameter(name) returns whatever the map
     * holds under that name.
     */
    private static class ScheduleReportletRequestImpl implements ReportletRequest {
        private Map map = null;

        public ScheduleReportletRequestImpl(Map map) {
            this.map = map;
        }

        public Object getParameter(String name) {
            return map.get(name);
        }
    }
}
