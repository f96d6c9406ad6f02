package com.fr.chart.charttypes;

/**
 * The built-in GIS map chart type.
 */
public class GisMapIndependentChart extends BuiltInChartProvider {

    public GisMapIndependentChart() {
        // Registered as FineReportGisChart; the image is /com/fr/chart/images/gis.png.
        super("FineReportGisChart", "FR-Chart_Gis-Map", "gis");
    }
}
