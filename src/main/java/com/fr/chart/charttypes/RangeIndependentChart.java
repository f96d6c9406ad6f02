package com.fr.chart.charttypes;

/**
 * The built-in range chart type.
 */
public class RangeIndependentChart extends BuiltInChartProvider {

    public RangeIndependentChart() {
        // Registered as FineReportRangeChart; the image is /com/fr/chart/images/range.png.
        super("FineReportRangeChart", "FR-Chart-Type_Range", "range");
    }
}
