package com.fr.fs.schedule.job;

import com.fr.general.FRLogger;
import com.fr.general.Inter;
import com.fr.schedule.output.ClassOutputFileAction;
import com.fr.schedule.output.EmailNotification;
import com.fr.schedule.output.FTPTransmission;
import com.fr.schedule.output.FileActionList;
import com.fr.schedule.output.OutputFileAction;
import com.fr.schedule.output.PrintRWorkbookAction;
import com.fr.schedule.output.PushOutputFileAction;
import com.fr.schedule.task.ScheduleTask;
import com.fr.schedule.util.ScheduleLogUtils;
import com.fr.stable.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends the files of a finished run of a scheduled task to each output file action of its
 * scheduled output (mail, FTP, printer, user class, plugin actions) and logs each outcome.
 */
public class DoFileActionJob {

    private DoFileActionJob() {
    }

    /**
     * Runs every action of the task on the files; a failing action is logged and does not stop
     * the others.
     */
    public static void doFileAction(ScheduleTask task, List<File> files) {
        // Without an output or an action list nothing runs and nothing is logged.
        if (task.getScheduledOutput() == null || task.getScheduledOutput().getOutputFileActionList() == null) {
            return;
        }
        // Null files become an empty array, so every action still runs and picks from none.
        File[] array = files == null ? new File[0] : files.toArray(new File[0]);
        for (OutputFileAction action : actionsOf(task.getScheduledOutput().getOutputFileActionList())) {
            try {
                // Each action picks its own files from the whole set.
                action.doFileAction(action.getFilesToDealWith(array));
                // Only the mail action logs a success here, without a user; the others succeed
                // silently.
                if (action instanceof EmailNotification) {
                    recordSuccess(task, null);
                }
            } catch (Exception e) {
                recordError(task, e, files, null);
            }
        }
    }

    /**
     * Logs that the task's mail was sent (to the user, when one is given).
     */
    public static void recordSuccess(ScheduleTask task, String username) {
        String info = ScheduleLogUtils.combineByColon("FS-Schedule-Email_Send", Inter.getLocText("FS-Generic-Simple_Successful"));
        if (StringUtils.isNotBlank(username)) {
            info += ScheduleLogUtils.combineByBrackets("User", username);
        }
        FRLogger.getLogger().scheduleInfo(task.getName(), info);
    }

    /**
     * Logs that an output action of the task failed for the files (and the user, when one is given).
     */
    public static void recordError(ScheduleTask task, Exception e, List files, String username) {
        StringBuilder info = new StringBuilder(ScheduleLogUtils.combineByColon("FS-Schedule-Output_Action", Inter.getLocText("FS-Generic-Simple_Failed")));
        if (StringUtils.isNotBlank(username)) {
            info.append(ScheduleLogUtils.combineByBrackets("User", username));
        }
        // The file list is left out of the log when null or empty.
        if (files != null && !files.isEmpty()) {
            info.append(ScheduleLogUtils.combineByBrackets("Files", files));
        }
        FRLogger.getLogger().scheduleError(task.getName(), info.toString(), e);
    }

    /**
     * The typed actions that are set, then the other (plugin) actions of the list; an action
     * removed from its typed field (like the mail after mailing each user) is left out.
     */
    private static List<OutputFileAction> actionsOf(FileActionList list) {
        // Run order: mail, FTP, print, user class, push, then the others in list order.
        List<OutputFileAction> actions = new ArrayList<OutputFileAction>();
        addAction(actions, list.getEmailNotification());
        addAction(actions, list.getFtpTransmission());
        addAction(actions, list.getPrintRWorkbookAction());
        addAction(actions, list.getClassOutputFileAction());
        addAction(actions, list.getPushOutputFileAction());
        for (Object o : list) {
            if (o instanceof OutputFileAction && !(o instanceof EmailNotification || o instanceof FTPTransmission
                    || o instanceof PrintRWorkbookAction || o instanceof ClassOutputFileAction || o instanceof PushOutputFileAction)) {
                addAction(actions, (OutputFileAction) o);
            }
        }
        return actions;
    }

    private static void addAction(List<OutputFileAction> actions, OutputFileAction action) {
        // Contains uses equals, so an action equal to one already added runs once.
        if (action != null && !actions.contains(action)) {
            actions.add(action);
        }
    }
}
