package com.fr.chart.charttypes;

/**
 * The built-in stock chart type.
 */
public class StockIndependentChart extends BuiltInChartProvider {

    public StockIndependentChart() {
        // Registered as FineReportStockChart; the image is /com/fr/chart/images/stock.png.
        super("FineReportStockChart", "FR-Chart-Type_Stock", "stock");
    }
}
