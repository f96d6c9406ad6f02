/*
 * Runs a scheduled reportlet once per parameter record, exports each executed page workbook into a
 * directory for this firing, and records what was produced so it can be viewed, mailed and pushed.
 * executeReport prepares the directory, reportlet and parameter records, then
 * executeScheduledOutput chooses a path: per-mail-user runs with individual emails, per-username
 * runs with pushes, or one run with no user. Every path goes through executeReportByUsername,
 * which reads the shared field currentUserName to pick the export subdirectory and the fr_username
 * value, so each caller sets that field first. Per-user books are kept in userBookMap, and the
 * user-to-file mapping is written to usercpr.xml.
 */
package com.fr.fs.schedule.job;

import com.fr.base.BaseXMLUtils;
import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.fs.base.entity.UserEntryNotification;
import com.fr.fs.control.UserControl;
import com.fr.fs.dao.FSDAOManager;
import com.fr.fs.privilege.base.FSPrivilegeTools;
import com.fr.fs.push.EntryPushManager;
import com.fr.fs.schedule.ScheduleLinkOutput;
import com.fr.fs.schedule.ScheduleLinkOutputDAO;
import com.fr.fs.schedule.ScheduleUserAndCPRFile;
import com.fr.fs.schedule.ViewScheduleSavedInfo;
import com.fr.fs.web.ShowType;
import com.fr.fs.web.service.FSSetAuthGetEntryUsersAction;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.PageWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.privilege.PrivilegeManager;
import com.fr.report.ExtraReportClassManager;
import com.fr.report.ReportHelper;
import com.fr.report.fun.ScheduleTemplateModifyProvider;
import com.fr.schedule.output.EmailException;
import com.fr.schedule.output.EmailNotification;
import com.fr.schedule.output.FileActionList;
import com.fr.schedule.output.PushOutputFileAction;
import com.fr.schedule.output.ScheduledOutput;
import com.fr.schedule.plugin.CallBack;
import com.fr.schedule.plugin.ExtraPlatformScheduleClassManager;
import com.fr.schedule.plugin.ResultOfFormula;
import com.fr.schedule.plugin.ScheduleFastUserNameProcessor;
import com.fr.schedule.task.ScheduleTask;
import com.fr.schedule.util.ScheduleLogUtils;
import com.fr.schedule.util.ScheduleUtils;
import com.fr.script.Calculator;
import com.fr.stable.ActorFactory;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.web.WebletException;
import com.fr.web.request.ReportletRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Executes a scheduled reportlet and stores the results for viewing.
 */
public class ViewReportletJob extends ReportletJob {
    /**
     * Stored in the saved view info; execution also uses the "page" actor, which is why results
     * are cast to PageWorkBook.
     */
    private static final ShowType SHOWTYPE = ShowType.PAGE;
    /**
     * Created in executeReport and filled by dealWithInfo with file names per parameter map; it is
     * exported again after each call of executeReportByUsername.
     */
    private ViewScheduleSavedInfo viewScheduleSavedInfo;
    /**
     * Task directory for this fire time; runs for a user export into a subdirectory named after
     * that user, and runs without a user export directly here.
     */
    private File saveDirectory;
    /**
     * The user being processed, shared across methods; null or blank means a run not bound to a
     * user, which sets fr_username to "" and exports into saveDirectory.
     */
    private String currentUserName;
    /**
     * Maps a user name to that user's executed workbook; filled during execution and cleared after
     * the username loop so the userless run cannot reuse it.
     */
    private HashMap userBookMap = new HashMap();
    @Override
    protected void executeReport() {
        // Both lists are filled by calculatorParameters below; each record is a parameter map, and
        // the report is executed once per record.
        this.record_list = new ArrayList();
        this.arrayParaList = new ArrayList();
        // The directory depends on the repository, task name and fire time, so separate firings of
        // the task export into separate directories.
        this.saveDirectory = ScheduleUtils.getTaskTimeDirFile(scheduleTask.getScheduledOutput().getFileRepository(), scheduleTask.getName(), scheduledFireTime);

        if (!this.saveDirectory.exists()) {
            StableUtils.mkdirs(this.saveDirectory);
        }

        try {
            this.reportlet = ReportHelper.generateReportlet(this.reportPath);
            // The existence check is against env path/reportlets/reportPath; when the file is
            // missing the job only logs and returns, so nothing is exported, mailed or pushed.
            File reportletFile = new File(StableUtils.pathJoin(new String[]{FRContext.getCurrentEnv().getPath(), "reportlets", this.reportPath}));
            if (!reportletFile.exists()) {
                log.error("[Schedule] Not found reportlet: " + reportPath);
                return;
            }
            ScheduleUtils.calculatorParameters(getExecuteParameter(), record_list, arrayParaList);
            viewScheduleSavedInfo = new ViewScheduleSavedInfo();

            viewScheduleSavedInfo.setShowType(SHOWTYPE);
            // Array parameters are stored in the saved info only when there are any.
            if (!this.arrayParaList.isEmpty()) {
                viewScheduleSavedInfo.setFArrayParameters(
                        (Parameter[]) this.arrayParaList.toArray(new Parameter[this.arrayParaList.size()]));
            }

            executeScheduledOutput();
        } catch (Exception e) {
            // Any failure of the job is logged as a failed run and the task is restarted.
            dealWithException(e);
        }

    }

    private void executeScheduledOutput() throws Exception {
        // The names are passed to createOutputReportName so that each record's output file name
        // can be built from its parameters.
        String[] parameterNames = new String[this.arrayParaList.size()];
        for (int i = 0; i < parameterNames.length; i++) {
            parameterNames[i] = ((Parameter) arrayParaList.get(i)).getName();
        }

        ScheduledOutput scheduledOutput = scheduleTask.getScheduledOutput();
        //Save filenames and path based on user roles.
        ScheduleUserAndCPRFile scheduleUserAndCPRFile = new ScheduleUserAndCPRFile();
        //Attach sent to the mailbox.
        if (scheduledOutput.isSendEmailByUsername()) {
            // The per-mail-user pass runs first and its user-to-path mapping replaces the empty
            // one, so users already handled there are not executed again in the loop below.
            scheduleUserAndCPRFile = sendEmailByUserName(record_list, parameterNames);
        }

        //According to user roles to generate CPR and push the content.
        if (scheduledOutput.isCreateCPRByUsername()) {
            // Names are comma separated; a blank value gives an empty array, so the loop does
            // nothing but sendOffAttach still runs.
            String usernames = scheduledOutput.getUsernames();
            String[] usernameArray = new String[0];
            if (StringUtils.isNotBlank(usernames)) {
                usernameArray = usernames.split(",");
            }
            int i = 0;
            for (int len = usernameArray.length; i < len; i++) {
                this.currentUserName = usernameArray[i];
                // A user already covered by the mail pass is not executed again: that user's
                // stored book is handed to the push action, and a message is pushed when a path
                // was recorded.
                if (scheduleUserAndCPRFile.hasUser(currentUserName)) {
                    ResultWorkBook book = (ResultWorkBook) userBookMap.get(currentUserName);
                    if (book != null) {
                        FileActionList fileActionList = scheduleTask.getScheduledOutput().getOutputFileActionList();
                        if (fileActionList != null) {
                            PushOutputFileAction pushOutputFileAction = fileActionList.getPushOutputFileAction();
                            if (pushOutputFileAction != null) {
                                pushOutputFileAction.setBook(book);
                            }
                        }
                    }
                    if (StringUtils.isNotEmpty(scheduleUserAndCPRFile.getPath(currentUserName))) {
                        pushMessage();
                    }
                } else {
                    // Example: usernames "a,b" where only "a" was mailed; "a" reuses its book,
                    // while "b" is executed here into saveDirectory/b and its returned path is
                    // recorded.
                    String cprPath = executeReportByUsername(record_list, parameterNames, false, false);
                    //Add the reports
                    scheduleUserAndCPRFile.addPath(this.currentUserName, cprPath);
                    if (StringUtils.isNotEmpty(scheduleUserAndCPRFile.getPath(currentUserName))) {
                        pushMessage();
                    }
                    // The push action is reset only when the last name in the list is executed in
                    // this branch.
                    if (i == len - 1) {
                        scheduledOutput.getOutputFileActionList().resetPushOutputFileAction();
                    }
                }
            }
            // Clearing happens before the userless attachment run so no user's book remains
            // mapped.
            userBookMap.clear();
            sendOffAttach(parameterNames, scheduledOutput);
        } else {
            // Without per-user output, one userless run exports and runs the file actions, then
            // the message goes to every user allowed to view the entry.
            this.currentUserName = null;
            executeReportByUsername(record_list, parameterNames, false, true);
            pushMessage();
        }
        // usercpr.xml is written only when at least one user was given a file path.
        if (!scheduleUserAndCPRFile.isEmpty()) {
            writeUserCprXML(scheduleUserAndCPRFile);
        }
        log.info("[Schedule] The Task '" + scheduleTask.getName() + "' of " + reportPath + " has finished!");
    }

    //Mailing report
    private void sendOffAttach(String[] parameterNames, ScheduledOutput scheduledOutput) throws Exception {
        // An empty action list is resynchronized from the output settings; only when actions then
        // exist is an extra userless run made to feed them.
        if (scheduledOutput.getOutputFileActionList().isEmpty()) {
            scheduledOutput.synFileActionList();
        }
        if (!scheduledOutput.getOutputFileActionList().isEmpty()) {
            this.currentUserName = null;
            executeReportByUsername(record_list, parameterNames, false, true);
        }
    }

    //Passes the current parameters and result book to the email and push actions.
    private void addParameterAndResultBook(Map map, ResultWorkBook book) {
        // A null or empty record leaves both actions with whatever parameters and book they held
        // before.
        if (map == null || map.isEmpty()) {
            return;
        }
        FileActionList actionList = this.scheduleTask.getScheduledOutput().getOutputFileActionList();
        if (actionList != null) {
            EmailNotification emailNotification = actionList.getEmailNotification();
            if (emailNotification != null) {
                emailNotification.setParameters(map);
                emailNotification.setBook(book);
            }
            PushOutputFileAction pushOutputFileAction = actionList.getPushOutputFileAction();
            if (pushOutputFileAction != null) {
                pushOutputFileAction.setParameters(map);
                pushOutputFileAction.setBook(book);
            }
        }

    }

    //组装好CPR的文件路径，而后进行发邮件
    private ScheduleUserAndCPRFile sendEmailByUserName(List recordList, String[] parameterNames) throws Exception {
        // Each address in the email notification's need-mail list is mapped to a user name, that
        // user's report is executed in mail mode, and the returned path is recorded for the user.
        ScheduleUserAndCPRFile userCPRs = new ScheduleUserAndCPRFile();
        FileActionList actionList = this.scheduleTask.getScheduledOutput().getOutputFileActionList();
        String[] needMailUserNames = getUserNameFromAddress(actionList.getEmailNotification().getNeedMailUser());
        int i = 0;
        for (int len = needMailUserNames.length; i < len; i++) {
            this.currentUserName = needMailUserNames[i];
            String filePath = executeReportByUsername(recordList, parameterNames, true, false);
            userCPRs.addPath(this.currentUserName, filePath);
        }
        // The email notification is cleared from the action list once every per-user mail has been
        // handled, so later runs through this list see no email notification.
        actionList.setEmailNotification(null);
        return userCPRs;
    }

    /**
     * @param users : The mailbox addresses.
     * @return the user names belonging to the addresses
     */
    private String[] getUserNameFromAddress(String users) {
        // Blank input yields an empty array, so the per-user mail pass does nothing.
        if (StringUtils.isBlank(users)) {
            return new String[0];
        }
        String[] addArray = users.split(",");
        String[] names = new String[addArray.length];
        // Each address is compared with the values of the email manager's user map, and the first
        // matching key becomes the name at the same index; an address with no match leaves its
        // slot null.
        for (int i = 0, len = addArray.length; i < len; i++) {
            String mailAdress = addArray[i];
            Map allUserMap = ConfigManager.getProviderInstance().getEmailManager().getAllUsersMap();
            Set set = allUserMap.keySet();
            for (Object name : set) {
                String key = (String) name;
                Object value = allUserMap.get(key);
                if (ComparatorUtils.equals(mailAdress, value)) {
                    names[i] = key;
                    break;
                }
            }
        }
        return names;
    }

    private String executeReportByUsername(List recordList, String[] parameterNames, boolean sendMail, boolean sendOffAttachFirst) throws Exception {

        String reportletPath = this.scheduleTask.getReportletPath();
        // The report name is the text between the last "/" and the last "."; for "sales/month.cpt"
        // it is "month".
        String reportName = reportletPath.substring(reportletPath.lastIndexOf("/") + 1, reportletPath.lastIndexOf("."));

        ScheduledOutput scheduledOutput = this.scheduleTask.getScheduledOutput();
        ArrayList paraAndResultList = new ArrayList();
        //Each user gets its own subdirectory.
        File newSaveDirectory = StringUtils.isBlank(this.currentUserName) ? this.saveDirectory : new File(this.saveDirectory.getAbsolutePath() + File.separator + this.currentUserName);
        if (!newSaveDirectory.exists()) {
            StableUtils.mkdirs(newSaveDirectory);
        }
        File[] files = new File[0];
        List exportedFiles = new ArrayList();
        // Records are executed and exported in order; exportedFiles gathers every record's files
        // while files keeps only the last record's.
        for (int i = 0, length = recordList.size(); i < length; i++) {
            Map map = (Map) recordList.get(i);

            // fr_username is written into the shared record map itself, so each run overwrites the
            // value left by the previous one.
            addUserName(map);

            //出现异常后在做处理
            TemplateWorkBook book = null;
            // A WebletException is only logged; the book stays null, and the check below then
            // returns null for the whole call, skipping the remaining records.
            try {
                book = this.reportlet.createReport(new ScheduleReportletRequestImpl(map));
            } catch (WebletException e) {
                log.error(ScheduleLogUtils.combineByColon("Not_Found_Reportlet", reportletPath));
            }
            if (book == null) {
                log.error(ScheduleLogUtils.combineByColon("Not_Found_Reportlet", reportletPath));
                return null;
            }
            //Thread variables set
            Calculator.putThreadSavedNameSpace(ParameterMapNameSpace.create(map));
            modifyBookBeforeExecute(book);
            // Null means the record was stopped by the fast-username plugin or failed the formula
            // check; the whole call then returns null and later records are not processed.
            PageWorkBook execResultWorkBook = fastUserNameFilter(map, book, sendOffAttachFirst);
            if (execResultWorkBook == null) {
                return null;
            }
            if (StringUtils.isNotBlank(this.currentUserName)) {
                // Each record overwrites the entry, so only the last record's book remains for the
                // user.
                this.userBookMap.put(this.currentUserName, execResultWorkBook);
            }
            //Parameters report outputs pass email.
            addParameterAndResultBook(map, execResultWorkBook);
            //Export the result book for the current parameter record.
            files = scheduledOutput.exportReportFiles(execResultWorkBook, ScheduleUtils.createOutputReportName(reportName, i, parameterNames), newSaveDirectory);
            exportedFiles.addAll(Arrays.asList(files));
            // Logs success, records the file names in the saved info and collects the non-cpr
            // files into paraAndResultList.
            dealWithInfo(this.scheduleTask, files, map, paraAndResultList, this.currentUserName);
        }
        // The saved info is exported after every call, so it holds all file names added so far
        // during this job.
        exportViewScheduleSavedInfo(this.saveDirectory, this.viewScheduleSavedInfo);
        if (sendMail) {
            // In mail mode the non-cpr files collected by dealWithInfo are mailed to the current
            // user, and the first file of the last record is returned.
            return excuteSendMailByUserName(scheduledOutput, paraAndResultList, files);
        }

        if (sendOffAttachFirst) {
            // The file actions receive the exports of every record.
            DoFileActionJob.doFileAction(this.scheduleTask, exportedFiles);
        }


        // The returned path is the first file exported for the last record; callers store it as
        // the user's path.
        return files[0].getAbsolutePath();
    }

    private PageWorkBook fastUserNameFilter(Map map, TemplateWorkBook book, boolean sendOffAttachFirst) {
        // REGULAR is the default, so without the plugin, or in attachment runs, the formula check
        // is applied after execution.
        ResultOfFormula resultOfFormula = ResultOfFormula.REGULAR;
        ScheduleFastUserNameProcessor scheduleFastUserNameProcessor = ExtraPlatformScheduleClassManager.getInstance().getScheduleFastUserNameProcessor();
        // A fast-username plugin, if present, decides whether the current user's report is produced.
        if (scheduleFastUserNameProcessor != null) {
            //This place to look at the implementation in the UserNameProcessor class.
            if (!sendOffAttachFirst) {
                // The callback lets the plugin restart the task or fetch the execute-fail log.
                CallBack callBack = new CallBack() {
                    @Override
                    public void userFilterProcessor() {
                        restartTask();
                    }

                    @Override
                    public String userFilterProcessorForString() {
                        return getExecuteFailLog();
                    }
                };

                // FASTNOPASS stops this user's run before execution; any result other than REGULAR
                // also skips the formula check afterwards.
                resultOfFormula = scheduleFastUserNameProcessor.needFastUserNameExtra(scheduleTask, map, this.currentUserName, callBack);

                if (resultOfFormula == ResultOfFormula.FASTNOPASS) {
                    return null;
                }
            }
            PageWorkBook execResultWorkBook = (PageWorkBook) book.execute(map, ActorFactory.getActor("page"));
            if (resultOfFormula == ResultOfFormula.REGULAR) {
                if (!checkExecuteFormula(map, execResultWorkBook)) {
                    return null;
                }
            }
            return execResultWorkBook;
        }
        // Without the plugin the book is executed with the page actor and must pass
        // checkExecuteFormula to be kept.
        PageWorkBook execResultWorkBook = (PageWorkBook) book.execute(map, ActorFactory.getActor("page"));
        if (!checkExecuteFormula(map, execResultWorkBook)) {
            return null;
        }
        return execResultWorkBook;
    }

    private void addUserName(Map map) {
        // Writing "" for userless runs replaces a name left in the shared record by a previous
        // user's run.
        if (StringUtils.isNotEmpty(this.currentUserName)) {
            map.put("fr_username", this.currentUserName);
        } else {
            map.put("fr_username", "");
        }
    }

    //Lets a plugin modify the template before execution.
    private void modifyBookBeforeExecute(TemplateWorkBook book) {
        // With no provider registered, the template is executed unmodified.
        ScheduleTemplateModifyProvider modifyProvider = ExtraReportClassManager.getInstance().getScheduleTemplateModifyProvider();
        if (modifyProvider == null) {
            return;
        }
        modifyProvider.modifyScheduleTemplate(book);
    }

    //Pushes a notification about the generated entry to the users who may view it.
    private void pushMessage() throws Exception {
        ScheduledOutput scheduledOutput = this.scheduleTask.getScheduledOutput();
        // A folder entry id of -1 means no entry is set up, so nothing is pushed and no
        // notification rows are saved.
        if (scheduledOutput.getFolderEntryId() == -1L) {
            return;
        }
        String pushContent = getPushContent();
        ScheduleLinkOutputDAO dao = ScheduleLinkOutputDAO.getInstance();
        List outputs = dao.findByOutputId(scheduledOutput.getId());
        // The entry used is the file entry of the last link output for this output id; the entry
        // id string is "1" followed by that id, so file entry 42 gives "142", and the privilege
        // check uses type 1 with 42.
        long scheduleLinkOutputId = ((ScheduleLinkOutput) outputs.get(outputs.size() - 1)).getFileEntryId();
        String entryId = "1" + scheduleLinkOutputId;
        String[] users = null;
        // For a named user the message goes to that user alone, and only when they hold the entry
        // privilege; otherwise nothing is pushed or saved.
        if (StringUtils.isNotBlank(currentUserName)) {
            long userId = UserControl.getInstance().getUser(currentUserName);
            if (UserControl.getInstance().hasEntryPrivilege(userId, 1, scheduleLinkOutputId)) {
                //User has view privilege
                users = new String[]{currentUserName};
            } else {
                return;
            }
        } else {
            new FSSetAuthGetEntryUsersAction();
            JSONArray entryUsers = FSPrivilegeTools.getInstance().getEntryUsers(entryId);
            // Recipients are every user with rights on the entry plus the root manager, who takes
            // the extra last slot.
            users = new String[entryUsers.length() + 1];
            for (int i = 0, len = entryUsers.length(); i < len; i++) {
                JSONObject userJsons = entryUsers.getJSONObject(i);
                Long userId = (Long) userJsons.get("id");
                users[i] = UserControl.getInstance().getUser(userId.longValue()).getUsername();
            }
            users[users.length - 1] = PrivilegeManager.getProviderInstance().getRootManagerName();
        }

        JSONObject msgJSON = null;
        // Blank push content skips the push itself, but notification rows are still saved for the
        // recipients.
        if (StringUtils.isNotBlank(pushContent)) {
            msgJSON = new JSONObject();
            msgJSON.put("alert", pushContent);
            msgJSON.put("entryid", entryId);
            EntryPushManager.getInstance().push(msgJSON, users);
        }
        if (users != null) {
            saveUserEntryNeedUpdate(users, entryId + "");
        }
    }

    //Extract the content of the message in the information sending channels.
    private String getPushContent() throws Exception {
        FileActionList list = this.scheduleTask.getScheduledOutput().getOutputFileActionList();
        PushOutputFileAction pushAction = list.getPushOutputFileAction();
        if (pushAction != null) {
            // The content goes through the push action's parameter handling, which uses the
            // parameters set by addParameterAndResultBook.
            return pushAction.dealWithParameter(pushAction.getContent());
        }
        return "";
    }

    private String excuteSendMailByUserName(ScheduledOutput scheduledOutput, List recordList, File[] files) throws Exception {
        EmailNotification en = scheduledOutput.getOutputFileActionList().getEmailNotification();
        // Mail is sent only when the current user has a configured address; an EmailException is
        // logged and recorded instead of rethrown, so the caller moves on to the next user.
        String mailAdress = ConfigManager.getProviderInstance().getEmailManager().getAddress(this.currentUserName);
        if (StringUtils.isNotBlank(mailAdress)) {
            try {
                // recordList holds the non-cpr File objects collected by dealWithInfo for this
                // user's records.
                en.doFileAction(en.getFilesToDealWith((File[]) (File[]) recordList.toArray(new File[recordList.size()])), mailAdress);
                DoFileActionJob.recordSuccess(this.scheduleTask, this.currentUserName);
            } catch (EmailException e) {
                log.error(e.getMessage());
                DoFileActionJob.recordError(this.scheduleTask, e, recordList, this.currentUserName);
            }
        }
        return files[0].getAbsolutePath();
    }

    private void saveUserEntryNeedUpdate(String[] users, String entryId) {
        for (int i = 0, len = users.length; i < len; i++) {
            // One notification row per recipient and entry id, each saved or updated through a new
            // DAO session.
            UserEntryNotification userEntryNotification = new UserEntryNotification(users[i], entryId);
            FSDAOManager.createSession().saveOrUpdate(userEntryNotification);
        }
    }

    //Set some periodic report data, and print the log.
    private void dealWithInfo(final ScheduleTask task, final File[] files, Map map, List recordList, String username) {
        // The success log adds the restart count and the user when present, then the restart count
        // is reset to 0.
        String info = Inter.getLocText("FS-Schedule-CPR_SUCCESS");
        if (task.getCounts() > 0) {
            info += ScheduleLogUtils.combineByBrackets("RESTART", task.getCounts());
        }
        if (StringUtils.isNotBlank(username)) {
            info += ScheduleLogUtils.combineByBrackets("User", username);
        }
        log.scheduleInfo(task.getName(), info);
        task.setCounts(0);
        // Every exported file name is recorded in the saved info under its parameter map; only
        // non-cpr files are added to the mail list.
        for (int i = 0, len = files.length; i < len; i++) {
            viewScheduleSavedInfo.addMapTemplateFileName(map, files[i].getName());
            if (!files[i].getName().endsWith(".cpr")) {
                recordList.add(files[i]);
            }
        }
    }

    //Exception handling to make the periodic task to report problems on the side.
    @Override
    protected void dealWithException(Exception e) {
        // The failure log adds the restart count and the current user when present.
        String info = Inter.getLocText("FS-Schedule-CPR_FAILED");
        if (scheduleTask.getCounts() > 0) {
            info += ScheduleLogUtils.combineByBrackets("RESTART", scheduleTask.getCounts());
        }
        if (StringUtils.isNotBlank(currentUserName)) {
            info += ScheduleLogUtils.combineByBrackets("User", this.currentUserName);
        }
        log.scheduleError(scheduleTask.getName(), info, e);
        // The task is restarted after the failure is logged.
        restartTask();
        ScheduleLogUtils.error(e);
    }

    //Writes the user-to-CPR mapping to usercpr.xml.
    private void writeUserCprXML(ScheduleUserAndCPRFile scheduleUserAndCPRFile) throws FileNotFoundException {
        // Written into saveDirectory, not a user subdirectory, replacing any existing file of that
        // name.
        File cprXmlFile = new File(this.saveDirectory, "usercpr.xml");
        FileOutputStream fos = new FileOutputStream(cprXmlFile);
        BaseXMLUtils.writeXMLFile(fos, scheduleUserAndCPRFile);
    }

    /**
     * Request backed by one parameter record; createReport reads each parameter by name from the
     * record map.
     */
    private class ScheduleReportletRequestImpl implements ReportletRequest {
        private Map map = null;

        public ScheduleReportletRequestImpl(Map map) {
            this.map = map;
        }

        public Object getParameter(String name) {
            return this.map.get(name);
        }
    }

}
