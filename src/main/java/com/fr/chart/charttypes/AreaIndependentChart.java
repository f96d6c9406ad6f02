package com.fr.chart.charttypes;

/**
 * The built-in area chart type.
 */
public class AreaIndependentChart extends BuiltInChartProvider {

    public AreaIndependentChart() {
        // Registered as FineReportAreaChart; the image is /com/fr/chart/images/area.png.
        super("FineReportAreaChart", "FR-Chart-Type_Area", "area");
    }
}
