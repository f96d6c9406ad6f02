package com.fr.chart.charttypes;

/**
 * The built-in combined (custom) chart type.
 */
public class CustomIndependentChart extends BuiltInChartProvider {

    public CustomIndependentChart() {
        // Registered as FineReportCustomChart; the image is /com/fr/chart/images/custom.png.
        super("FineReportCustomChart", "ChartF-Comb_Chart", "custom");
    }
}
