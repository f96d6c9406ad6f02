package com.fr.chart.charttypes;

/**
 * The built-in XY scatter chart type.
 */
public class XYScatterIndependentChart extends BuiltInChartProvider {

    public XYScatterIndependentChart() {
        // Registered as FineReportScatterChart; the image is /com/fr/chart/images/scatter.png.
        super("FineReportScatterChart", "FR-Chart-Type_XYScatter", "scatter");
    }
}
