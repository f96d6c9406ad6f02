package com.fr.chart.charttypes;

/**
 * The built-in meter chart type.
 */
public class MeterIndependentChart extends BuiltInChartProvider {

    public MeterIndependentChart() {
        // Registered as FineReportMeterChart; the image is /com/fr/chart/images/meter.png.
        super("FineReportMeterChart", "FR-Chart-Type_Meter", "meter");
    }
}
