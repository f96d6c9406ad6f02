/*
 * Holds a static list of deferred jobs. addJob either queues a job, when its condition says it
 * will run later, or runs it at once and logs any LazyExecutionException. executeJobQueue later
 * runs the queued jobs in insertion order and then empties the list.
 */
package com.fr.data.load;

import com.fr.general.FRLogger;

import java.util.LinkedList;
import java.util.List;

/**
 * 维护一个全局的延迟执行Job队列。
 */
public class LazyExecutionManager {
    private static List<LazyExecutionJob> lazyExecutionJobList = new LinkedList<LazyExecutionJob>();

    public static void addJob(LazyExecutionJob job) {
        addJob(job, LazyExecutionCondition.PRIVILEGE);
    }

    /**
     * A job that runs at once is not queued, so it will not run again at executeJobQueue.
     */
    public static void addJob(LazyExecutionJob job, LazyExecutionCondition condition) {
        if (condition.willRunLater()) {
            lazyExecutionJobList.add(job);
        } else {
            try {
                job.waitForRun();
            } catch (LazyExecutionException e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
    }

    /**
     * 执行job队列
     * @throws LazyExecutionException
     */
    public static void executeJobQueue() throws LazyExecutionException {
        for (int i = 0, size = lazyExecutionJobList.size(); i < size; i++) {
            lazyExecutionJobList.get(i).waitForRun();
        }

        // If any job throws, the loop stops before this clear, so every job stays queued,
        // including those that already ran.
        lazyExecutionJobList.clear();
    }
}
