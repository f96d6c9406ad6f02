package com.fr.chart.charttypes;

/**
 * The built-in line chart type.
 */
public class LineIndependentChart extends BuiltInChartProvider {

    public LineIndependentChart() {
        // Registered as FineReportLineChart; the image is /com/fr/chart/images/line.png.
        super("FineReportLineChart", "FR-Chart-Type_Line", "line");
    }
}
