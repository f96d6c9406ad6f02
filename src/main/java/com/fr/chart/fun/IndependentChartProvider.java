package com.fr.chart.fun;

import com.fr.chart.chartattr.Chart;

/**
 * A chart type, built in or added by a plugin: its charts, names and client scripts.
 * Plugins name their implementation by class, so it needs a public no-argument constructor.
 */
public interface IndependentChartProvider {

    /**
     * @return the charts of the type, one for each of its kinds
     */
    Chart[] getChartTypes();

    /**
     * @return the name of the type's client-side wrapper
     */
    String getWrapperName();

    /**
     * @return the script files the client needs for the type, besides the common chart scripts
     */
    String[] getRequiredJS();

    /**
     * @return the class-path of the type's image
     */
    String getChartImagePath();

    /**
     * @return the display name of the type
     */
    String getChartName();

    /**
     * @return the name of the type where a user picks a chart
     */
    String getChartUseName();
}
