package com.fr.chart.charttypes;

/**
 * The built-in donut chart type.
 */
public class DonutIndependentChart extends BuiltInChartProvider {

    public DonutIndependentChart() {
        // Registered as FineReportDonutChart; the image is /com/fr/chart/images/donut.png.
        super("FineReportDonutChart", "FR-Chart-Type_Donut", "donut");
    }
}
