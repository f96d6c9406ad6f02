package com.fr.schedule.plugin;

/**
 * What a ScheduleFastUserNameProcessor may ask of the running job.
 */
public interface CallBack {

    /**
     * Lets the job restart its task, as when the execute condition does not hold.
     */
    void userFilterProcessor();

    /**
     * @return the job's log text for a skipped run
     */
    String userFilterProcessorForString();
}
