package com.fr.fs.base;

import java.util.HashSet;
import java.util.Set;

/**
 * Hands out the priorities that order the platform's modules: each call gives the next number
 * above the last one given that no module holds yet, so modules get ascending priorities in the
 * order they ask for one.
 */
public final class PriorityGenerator {

    private static int last;

    private PriorityGenerator() {
    }

    /**
     * The next free priority; taken holds the priorities modules hold already.
     */
    public static synchronized int generate(int[] taken) {
        Set<Integer> used = new HashSet<Integer>();
        if (taken != null) {
            for (int priority : taken) {
                used.add(priority);
            }
        }
        do {
            // Counts up from the last priority given, skipping taken ones: with last at 2 and
            // taken {3, 4}, this gives 5.
            last++;
        } while (used.contains(last));
        return last;
    }
}
