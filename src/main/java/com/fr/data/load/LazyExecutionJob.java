package com.fr.data.load;

/**
 * A job that LazyExecutionManager runs now or keeps until the platform is ready for it.
 */
public interface LazyExecutionJob {

    /**
     * Runs the job.
     */
    void waitForRun() throws LazyExecutionException;
}
