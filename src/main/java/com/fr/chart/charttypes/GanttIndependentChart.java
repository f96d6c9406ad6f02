package com.fr.chart.charttypes;

/**
 * The built-in Gantt chart type.
 */
public class GanttIndependentChart extends BuiltInChartProvider {

    public GanttIndependentChart() {
        // Registered as FineReportGanttChart; the image is /com/fr/chart/images/gantt.png.
        super("FineReportGanttChart", "FR-Chart-Type_Gantt", "gantt");
    }
}
