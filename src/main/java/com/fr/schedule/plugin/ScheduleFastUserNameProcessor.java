package com.fr.schedule.plugin;

import com.fr.schedule.task.ScheduleTask;

import java.util.Map;

/**
 * Plugin that decides quickly, per user, whether a task's report is produced for that user.
 */
public interface ScheduleFastUserNameProcessor {

    /**
     * @param task       the running task
     * @param parameters the parameters of the current record
     * @param username   the user the report is produced for
     * @param callBack   access to the job's restart and log text
     * @return the decision
     */
    ResultOfFormula needFastUserNameExtra(ScheduleTask task, Map parameters, String username, CallBack callBack);
}
