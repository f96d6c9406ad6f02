package com.fr.report.fun;

/**
 * Extension point for a plugin class that fits reports to the screen; loaded from the ReportFitProcessor tag of extra.xml.
 */
public interface ReportFitProcessor {
}
