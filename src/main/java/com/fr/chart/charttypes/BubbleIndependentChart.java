package com.fr.chart.charttypes;

/**
 * The built-in bubble chart type.
 */
public class BubbleIndependentChart extends BuiltInChartProvider {

    public BubbleIndependentChart() {
        // Registered as FineReportBubbleChart; the image is /com/fr/chart/images/bubble.png.
        super("FineReportBubbleChart", "FR-Chart-Chart_BubbleChart", "bubble");
    }
}
