// Stand-in for the chart engine's chart (chart drawing is not part of the first commit).
package com.fr.base.chart;

/**
 * A chart as the base module knows it; the chart module's charts extend it.
 */
public abstract class BaseChart {
}
