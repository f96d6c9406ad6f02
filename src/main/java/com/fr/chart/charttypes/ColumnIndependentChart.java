package com.fr.chart.charttypes;

/**
 * The built-in column chart type.
 */
public class ColumnIndependentChart extends BuiltInChartProvider {

    public ColumnIndependentChart() {
        // Registered as FineReportColumnChart; the image is /com/fr/chart/images/column.png.
        super("FineReportColumnChart", "FR-Chart-Type_Column", "column");
    }
}
