package com.fr.performance.info;

/**
 * What a report session uses while it runs.
 */
public interface IRuntimeInfo {

    /**
     * @return the bytes of memory the session uses so far
     */
    long getMemory();
}
