/*
 * Builds one process-wide Quartz scheduler on demand and hands it out. getInstance creates and
 * starts it, then has EntryManager schedule the stored tasks on it, and release shuts it down so
 * that the next getInstance builds a fresh one. Both methods are synchronized on the class, so
 * instance is only read and written under that lock. Jobs live only in memory, so every new
 * scheduler has its tasks scheduled anew.
 */
package com.fr.fs.schedule;

import com.fr.schedule.entry.EntryManager;
import com.fr.schedule.plugin.ExtraPlatformScheduleClassManager;
import com.fr.schedule.util.ScheduleLogUtils;
import com.fr.stable.bridge.StableFactory;

import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;

import java.util.Properties;

/**
 * The running schedule: a Quartz scheduler keeping its jobs in memory (RAMJobStore), started
 * with a job for each task stored in the platform database.
 */
public class ScheduleContextImpl extends ScheduleContext {

    /**
     * At most five jobs run at the same time; a trigger that comes due while all pool threads are
     * busy waits for one to free up.
     */
    private static final int THREAD_COUNT = 5;
    private static ScheduleContextImpl instance;

    private final Scheduler scheduler;

    /**
     * Only builds the scheduler from these properties; starting it is left to getInstance.
     */
    private ScheduleContextImpl() throws SchedulerException {
        Properties properties = new Properties();
        properties.setProperty(StdSchedulerFactory.PROP_SCHED_INSTANCE_NAME, "FRScheduler");
        properties.setProperty("org.quartz.scheduler.skipUpdateCheck", "true");
        // Daemon scheduler and pool threads do not keep the JVM alive on their own.
        properties.setProperty(StdSchedulerFactory.PROP_SCHED_MAKE_SCHEDULER_THREAD_DAEMON, "true");
        properties.setProperty(StdSchedulerFactory.PROP_JOB_STORE_CLASS, "org.quartz.simpl.RAMJobStore");
        properties.setProperty(StdSchedulerFactory.PROP_THREAD_POOL_CLASS, "org.quartz.simpl.SimpleThreadPool");
        properties.setProperty("org.quartz.threadPool.threadCount", String.valueOf(THREAD_COUNT));
        properties.setProperty("org.quartz.threadPool.makeThreadsDaemons", "true");
        scheduler = new StdSchedulerFactory(properties).getScheduler();
    }

    /**
     * @return the running schedule, started (with the stored tasks scheduled) on the first call
     */
    public static synchronized ScheduleContextImpl getInstance() {
        if (instance == null) {
            // Registered before the scheduler is built, and so before the stored tasks are
            // scheduled below.
            StableFactory.registerMarkedClass(ExtraPlatformScheduleClassManager.MARK, ExtraPlatformScheduleClassManager.class);
            try {
                ScheduleContextImpl context = new ScheduleContextImpl();
                context.scheduler.start();
                // Set only after start succeeds; if construction or start throws, instance stays
                // null and the next call tries again.
                instance = context;
            } catch (SchedulerException e) {
                throw new IllegalStateException("The scheduler could not start: " + e.getMessage(), e);
            }
            try {
                // A failure here is only logged, and the started scheduler stays the instance and
                // is still returned.
                EntryManager.scheduleAll(instance.scheduler);
            } catch (RuntimeException e) {
                ScheduleLogUtils.error(e);
            }
        }
        return instance;
    }

    /**
     * Stops the scheduler, if it runs; the next getInstance starts a new one.
     */
    public static synchronized void release() {
        if (instance != null) {
            try {
                // false: shutdown does not wait for running jobs to finish.
                instance.scheduler.shutdown(false);
            } catch (SchedulerException e) {
                ScheduleLogUtils.error(e);
            }
            // Cleared even when shutdown threw, so the next getInstance builds a new scheduler.
            instance = null;
        }
    }

    public Scheduler getScheduler() {
        return scheduler;
    }
}
