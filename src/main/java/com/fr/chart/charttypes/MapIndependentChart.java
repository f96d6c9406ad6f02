package com.fr.chart.charttypes;

/**
 * The built-in map chart type.
 */
public class MapIndependentChart extends BuiltInChartProvider {

    public MapIndependentChart() {
        // Registered as FineReportMapChart; the image is /com/fr/chart/images/map.png.
        super("FineReportMapChart", "FR-Chart-Map_Map", "map");
    }
}
