package com.fr.schedule.entry;

import com.fr.fs.schedule.ScheduleContext;
import com.fr.fs.schedule.ScheduleContextImpl;
import com.fr.fs.schedule.job.AnalyReportletJob;
import com.fr.fs.schedule.job.ReportletJob;
import com.fr.fs.schedule.job.ViewReportletJob;
import com.fr.fs.web.ShowType;
import com.fr.general.FRLogger;
import com.fr.json.JSONObject;
import com.fr.schedule.task.ScheduleTask;
import com.fr.schedule.util.ScheduleLogUtils;
import com.fr.stable.StringUtils;

import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;

import java.util.Date;
import java.util.List;

/**
 * Keeps the Quartz jobs of the scheduled tasks in step with the tasks stored in the platform
 * database: a task is stored and (re)scheduled with its trigger, and a failed or skipped run is
 * restarted once more after the task's repeat time.
 */
public class EntryManager {

    private static final String GROUP = "schedule";
    private static final String RESTART_GROUP = "schedule_restart";
    private static final String TASK_KEY = "__task__";
    private static final String RESTART_TASK_KEY = "__restarttask__";

    private EntryManager() {
    }

    /**
     * Stores the task the JSON describes (a new one, or the stored one with that id) and
     * schedules it with its current trigger.
     *
     * @return the stored task
     */
    public static ScheduleTask addOrUpdateTask(JSONObject jo) throws Exception {
        ScheduleTask task = ScheduleTask.analyzeJSON(jo);
        // Checked before saving, so a nameless task is never stored or scheduled.
        if (StringUtils.isBlank(task.getName())) {
            throw new IllegalArgumentException("A scheduled task needs a name");
        }
        // Saving comes first. If scheduling then throws, the task stays stored and the exception
        // reaches the caller.
        ScheduleContext.createDAOSession().saveOrUpdate(task);
        scheduleTask(ScheduleContextImpl.getInstance().getScheduler(), task, true);
        return task;
    }

    /**
     * Schedules all stored tasks; called once the scheduler has started.
     */
    public static void scheduleAll(Scheduler scheduler) {
        List tasks = ScheduleContext.createDAOSession().list(ScheduleTask.class);
        for (Object task : tasks) {
            try {
                // justSaved is false, so one-off tasks whose start has passed are not run at
                // startup. A task that fails is logged and the others are still scheduled.
                scheduleTask(scheduler, (ScheduleTask) task, false);
            } catch (Exception e) {
                ScheduleLogUtils.error(e);
            }
        }
    }

    /**
     * Runs the task once more after the delay, as long as it has restarts left.
     */
    public static void reStartTask(ScheduleTask task, long delayMillis) {
        // Restarts stop once counts reaches the repeat times. With repeat times 2, counts 0 and 1
        // restart and counts 2 does not.
        if (task == null || task.getCounts() >= task.getRepeatTimes()) {
            return;
        }
        Class<? extends ReportletJob> jobClass = jobClassOf(task);
        if (jobClass == null) {
            return;
        }
        // The count is raised before scheduling, so a restart that fails to schedule still uses up
        // one try.
        task.setCounts(task.getCounts() + 1);
        try {
            JobDetail job = JobBuilder.newJob(jobClass)
                    .withIdentity(task.getId() + "_" + System.nanoTime(), RESTART_GROUP)
                    .usingJobData(TASK_KEY, task.getId())
                    .build();
            // The task object goes with the job, carrying its raised count.
            job.getJobDataMap().put(RESTART_TASK_KEY, task);
            Trigger trigger = TriggerBuilder.newTrigger()
                    .startAt(new Date(System.currentTimeMillis() + Math.max(0L, delayMillis)))
                    .build();
            ScheduleContextImpl.getInstance().getScheduler().scheduleJob(job, trigger);
        } catch (SchedulerException e) {
            ScheduleLogUtils.error(e);
        }
    }

    /**
     * Replaces the task's Quartz job. A task without a cron expression runs once at its start
     * time; when that time has passed it runs now if it was just saved, else not at all.
     */
    private static void scheduleTask(Scheduler scheduler, ScheduleTask task, boolean justSaved) throws SchedulerException {
        JobKey key = JobKey.jobKey(String.valueOf(task.getId()), GROUP);
        // The old job is deleted first, together with its triggers. An updated task thus replaces
        // it, and a task that now gets no trigger stays unscheduled.
        scheduler.deleteJob(key);
        Class<? extends ReportletJob> jobClass = jobClassOf(task);
        if (jobClass == null) {
            FRLogger.getLogger().info("[Schedule] The Task '" + task.getName() + "' has no job for show type " + task.getShowType());
            return;
        }
        long now = System.currentTimeMillis();
        // The start is never in the past. A start of 10:00 seen at 10:05 gives 10:05.
        long start = Math.max(task.getStartTime(), now);
        // An end time of 0 or less means no end. A task whose end is at or before the start is not
        // scheduled.
        if (task.getEndTime() > 0 && task.getEndTime() <= start) {
            return;
        }
        TriggerBuilder<Trigger> builder = TriggerBuilder.newTrigger().startAt(new Date(start));
        if (task.getEndTime() > 0) {
            builder.endAt(new Date(task.getEndTime()));
        }
        Trigger trigger;
        if (StringUtils.isNotBlank(task.getCronExpression())) {
            trigger = builder.withSchedule(CronScheduleBuilder.cronSchedule(task.getCronExpression().trim())).build();
        } else if (justSaved || task.getStartTime() >= now) {
            trigger = builder.build();
        } else {
            return;
        }
        JobDetail job = JobBuilder.newJob(jobClass).withIdentity(key).usingJobData(TASK_KEY, task.getId()).build();
        scheduler.scheduleJob(job, trigger);
    }

    /**
     * Analysis-view tasks run as AnalyReportletJob, paged ones as ViewReportletJob; fill-in
     * tasks have no job.
     */
    private static Class<? extends ReportletJob> jobClassOf(ScheduleTask task) {
        // Fill-in (WRITE) tasks get null and so are never scheduled. Every show type other than
        // VIEW and WRITE runs as ViewReportletJob.
        if (task.getShowType() == ShowType.VIEW) {
            return AnalyReportletJob.class;
        }
        if (task.getShowType() == ShowType.WRITE) {
            return null;
        }
        return ViewReportletJob.class;
    }
}
