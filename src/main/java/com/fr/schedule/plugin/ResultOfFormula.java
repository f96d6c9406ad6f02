package com.fr.schedule.plugin;

/**
 * What a ScheduleFastUserNameProcessor decided for one user's run of a task.
 */
public enum ResultOfFormula {
    /**
     * No decision: the task's execute formula is checked as usual.
     */
    REGULAR,
    /**
     * The report is produced without checking the execute formula.
     */
    FASTPASS,
    /**
     * The report is not produced for this user.
     */
    FASTNOPASS
}
