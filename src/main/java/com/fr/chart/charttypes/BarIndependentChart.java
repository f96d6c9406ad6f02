package com.fr.chart.charttypes;

/**
 * The built-in bar chart type.
 */
public class BarIndependentChart extends BuiltInChartProvider {

    public BarIndependentChart() {
        // Registered as FineReportBarChart; the image is /com/fr/chart/images/bar.png.
        super("FineReportBarChart", "FR-Chart-Type_Bar", "bar");
    }
}
