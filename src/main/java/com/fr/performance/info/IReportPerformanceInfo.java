package com.fr.performance.info;

/**
 * The measurements of a finished report session.
 */
public interface IReportPerformanceInfo {

    /**
     * @return the milliseconds the report took to calculate
     */
    long getTotalCalculateTime();

    /**
     * @return the bytes of memory the report used
     */
    long getTotalMemory();
}
