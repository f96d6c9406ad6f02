package com.fr.schedule.util;

import com.fr.general.FRLogger;
import com.fr.general.Inter;

/**
 * Log helpers of the schedule: error logging and the texts of the schedule log.
 */
public final class ScheduleLogUtils {

    private ScheduleLogUtils() {
    }

    /**
     * Logs an error of the schedule with its stack trace.
     */
    public static void error(Throwable e) {
        // The prefix lets schedule errors be picked out of the shared log; a null message is
        // written as "[Schedule] null".
        FRLogger.getLogger().error("[Schedule] " + e.getMessage(), e);
    }

    /**
     * @return the localized key and the value joined by a colon, e.g. "Not found reportlet:/a.cpt"
     */
    public static String combineByColon(String key, Object value) {
        // Only the key is localized; a null value is written as "null".
        return Inter.getLocText(key) + ":" + value;
    }

    /**
     * @return the localized key and the value in brackets, e.g. "(Restart:2)"
     */
    public static String combineByBrackets(String key, Object value) {
        return "(" + combineByColon(key, value) + ")";
    }
}
