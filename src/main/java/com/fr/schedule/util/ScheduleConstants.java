package com.fr.schedule.util;

import java.util.Random;

/**
 * Constants shared by the scheduled report jobs and their outputs.
 */
public final class ScheduleConstants {

    /**
     * Random numbers for file names that must not collide with existing files.
     */
    public static final Random RANDOM = new Random();

    /**
     * Only a holder of shared constants, so it has no instances.
     */
    private ScheduleConstants() {
    }
}
