// Stand-in for the chart engine's chart (chart drawing is not part of the first commit).
package com.fr.chart.chartattr;

import com.fr.base.chart.BaseChart;
import com.fr.base.chart.BasePlot;

/**
 * A chart of one type. The stand-in keeps the plot it is given.
 */
public class Chart extends BaseChart {

    private final BasePlot plot;

    public Chart(BasePlot plot) {
        this.plot = plot;
    }

    public BasePlot getPlot() {
        return plot;
    }
}
