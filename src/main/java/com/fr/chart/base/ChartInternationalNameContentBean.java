package com.fr.chart.base;

import com.fr.base.chart.BaseChartNameID;

/**
 * The display name of a chart type with the plot id it is registered under.
 */
public class ChartInternationalNameContentBean implements BaseChartNameID {

    private final String name;
    private final String plotID;

    public ChartInternationalNameContentBean(String name, String plotID) {
        this.name = name;
        this.plotID = plotID;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getPlotID() {
        return plotID;
    }
}
