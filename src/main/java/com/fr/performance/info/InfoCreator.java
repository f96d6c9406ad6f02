package com.fr.performance.info;

/**
 * Creates empty performance records of one kind, for a reader to fill.
 */
public interface InfoCreator<T extends PerformanceInfo> {

    /**
     * Creates report session records.
     */
    InfoCreator<ReportPerformanceInfo> REPORT_INFO_CREATOR = ReportPerformanceInfo::new;

    /**
     * Each call must give a new empty record, because a reader fills one per line.
     */
    T createInfo();
}
