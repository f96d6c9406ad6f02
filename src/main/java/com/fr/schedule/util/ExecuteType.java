package com.fr.schedule.util;

/**
 * How a scheduled task decides whether to run: always, by a formula or by a user class.
 */
public final class ExecuteType {

    /**
     * The task always runs.
     */
    public static final int NONE = 0;

    /**
     * The task runs when its execute formula gives true for the result workbook.
     */
    public static final int FORMULA = 1;

    /**
     * The task runs when its execute class (an ExecuteCondition) says so.
     */
    public static final int EXECUTECLASS = 2;

    /**
     * Only a holder of the three execute codes, so it has no instances.
     */
    private ExecuteType() {
    }
}
