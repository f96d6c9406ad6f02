// Stand-in for the chart engine's plot (chart drawing is not part of the first commit).
package com.fr.base.chart;

/**
 * The plot of a chart. The stand-in only keeps the id of its chart type.
 */
public class BasePlot {

    private final String plotID;

    /**
     * @param plotID the id of the chart type, such as "FineReportColumnChart"
     */
    public BasePlot(String plotID) {
        this.plotID = plotID;
    }

    public String getPlotID() {
        return plotID;
    }
}
