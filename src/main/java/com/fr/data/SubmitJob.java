package com.fr.data;

import com.fr.script.Calculator;
import com.fr.stable.xml.XMLable;

/**
 * A job run when a filled-in report is submitted, such as writing the submitted values into a
 * database.
 */
public interface SubmitJob extends XMLable {

    /**
     * Runs the job.
     *
     * @param c the calculator of the submit: submitted values, parameters and connections
     */
    void doJob(Calculator c) throws Exception;

    /**
     * Called after every job of the submit has run.
     */
    void doFinish(Calculator c) throws Exception;

    /**
     * @return the key of the job's kind
     */
    String getJobType();
}
