package com.fr.schedule.util;

/**
 * A user class that decides whether a scheduled task of execute type EXECUTECLASS runs this time.
 */
public interface ExecuteCondition {

    /**
     * @return true to run the task now, false to skip it (the task is then restarted later)
     */
    boolean execute() throws Exception;
}
