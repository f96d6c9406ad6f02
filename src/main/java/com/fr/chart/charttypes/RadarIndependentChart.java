package com.fr.chart.charttypes;

/**
 * The built-in radar chart type.
 */
public class RadarIndependentChart extends BuiltInChartProvider {

    public RadarIndependentChart() {
        // Registered as FineReportRadarChart; the image is /com/fr/chart/images/radar.png.
        super("FineReportRadarChart", "FR-Chart-Type_Radar", "radar");
    }
}
