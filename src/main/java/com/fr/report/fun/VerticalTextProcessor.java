package com.fr.report.fun;

/**
 * Extension point for a plugin class that lays out vertical text; loaded from the VerticalText tag of extra.xml.
 */
public interface VerticalTextProcessor {
}
