package com.fr.web.reportlet;

import com.fr.web.core.Reportlet;

/**
 * Makes the reportlet of a report name; generators are registered in the marked collection
 * "ReportletGenerator" and asked in turn.
 */
public interface ReportletGenerator {

    /**
     * @param reportName the "reportlet" parameter, e.g. "demo/sales.cpt"
     * @return the reportlet, null when this generator makes none for the name
     */
    Reportlet generate(String reportName);
}
