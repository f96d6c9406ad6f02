package com.fr.chart.charttypes;

/**
 * The built-in funnel chart type.
 */
public class FunnelIndependentChart extends BuiltInChartProvider {

    public FunnelIndependentChart() {
        // Registered as FineReportFunnelChart; the image is /com/fr/chart/images/funnel.png.
        super("FineReportFunnelChart", "FR-Chart-Type_Funnel", "funnel");
    }
}
