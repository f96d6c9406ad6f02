// Stand-in for the chart engine's painter (chart drawing is not part of the first commit).
package com.fr.base.chart;

/**
 * Paints a chart collection into an image for the web client. The stand-in paints nothing.
 */
public abstract class BaseChartPainter {
}
