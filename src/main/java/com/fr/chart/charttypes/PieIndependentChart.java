package com.fr.chart.charttypes;

/**
 * The built-in pie chart type.
 */
public class PieIndependentChart extends BuiltInChartProvider {

    public PieIndependentChart() {
        // Registered as FineReportPieChart; the image is /com/fr/chart/images/pie.png.
        super("FineReportPieChart", "FR-Chart-Type_Pie", "pie");
    }
}
