/*
 * Defines a fixed set of FunctionProcessor constants, one for each chart-related feature. Each
 * constant is an anonymous AbstractFunctionProcessor with two overrides: getId returns one of the
 * private integer codes declared at the top, and toString returns a localized label through
 * Inter.getLocText. The constants share no mutable state. Their codes are 22 and the consecutive
 * run 34 to 61, and each code is returned by exactly one constant, so a code identifies one
 * processor.
 */
package com.fr.chart.base;

import com.fr.general.Inter;
import com.fr.stable.fun.FunctionProcessor;
import com.fr.stable.fun.impl.AbstractFunctionProcessor;

/**
 * A holder of public static constants only; it declares no instance fields or methods, so callers
 * reach every processor through the class name.
 */
public class ChartFunctionProcessor {

    /**
     * The chart-relate code stands apart from the 34–61 run used by the chart types, so it does
     * not collide with them; any new code must avoid 22 and every value already in that run.
     */
    private static final int ID_CHART_RELATE = 22;
    
    /**
     * Codes 34 to 43 cover the classic chart types in one consecutive block. Each value is
     * returned by exactly one getId below, so renumbering one here changes what that processor
     * reports everywhere.
     */
    private static final int ID_BAR_CHART = 34;
    private static final int ID_LINE_CHART = 35;
    private static final int ID_PIE_CHART = 36;
    private static final int ID_AREA_CHART = 37;
    private static final int ID_XY_SCATTER_CHART = 38;
    private static final int ID_BUBBLE_CHART = 39;
    private static final int ID_RADAR_CHART = 40;
    private static final int ID_STOCK_CHART = 41;
    private static final int ID_METER_CHART = 42;
    private static final int ID_RANGE_CHART = 43;

    /**
     * Custom, Gantt and donut continue the run at 44–46 without gaps, so the next free code after
     * the whole block is 62.
     */
    private static final int ID_CUSTOM_CHART = 44;
    private static final int ID_GANTT_CHART = 45;
    private static final int ID_DONUT_CHART = 46;

    /**
     * Map and GIS map take 47 and 48, between the classic types and the funnel and vertical-line
     * codes 49 and 50.
     */
    private static final int ID_MAP_CHART = 47;
    private static final int ID_GIS_MAP_CHART = 48;

    private static final int ID_FUNNEL_CHART = 49;
    private static final int ID_VERTICAL_LINE_CHART = 50;

    /**
     * The Van chart variants use 51 to 60, separate from their classic counterparts. For example,
     * the pie chart is 36 while the Van pie is 51, so the two are told apart by id alone.
     */
    private static final int ID_PIE_VAN_CHARTS = 51;
    private static final int ID_COLUMN_VAN_CHARTS = 52;
    private static final int ID_BAR_VAN_CHARTS = 53;
    private static final int ID_LINE_VAN_CHARTS = 54;
    private static final int ID_AREA_VAN_CHARTS = 55;
    private static final int ID_XY_SCATTER_VAN_CHART = 56;
    private static final int ID_BUBBLE_VAN_CHART = 57;
    private static final int ID_RADAR_VAN_CHART = 58;
    private static final int ID_METER_VAN_CHART = 59;
    private static final int ID_CUSTOM_VAN_CHART = 60;
    /**
     * The general chart code is 61, the highest value here, even though CHART is declared near the
     * top of the constants.
     */
    private static final int ID_CHART = 61;

    /**
     * 图表联动属性
     */
    public static final FunctionProcessor CHART_RELATE = new AbstractFunctionProcessor() {
        // getId is the numeric identity of this processor. Because each code appears once in this
        // class, comparing ids tells the processors here apart without comparing labels.
        @Override
        public int getId() {
            return ID_CHART_RELATE;
        }

        @Override
        public String toString() {
            // The label is looked up on each toString call, not cached, so it follows whatever
            // text Inter resolves for the key at that moment; the key itself is passed unchanged.
            return Inter.getLocText("FR-Engine_Interactive-chart");
        }
    };

    /**
     * 图表
     */
    public static final FunctionProcessor CHART = new AbstractFunctionProcessor() {
        // Pairs the general chart code 61 with a label key from the Chart- namespace; the other
        // keys in this class use the FR- or ChartF- prefixes or the I-LineStyle key.
        @Override
        public int getId() {
            return ID_CHART;
        }

        @Override
        public String toString() {
            return Inter.getLocText("Chart-Chart_Name");
        }
    };

    /**
     * Column Van
     */
    public static final FunctionProcessor COLUMN_VAN_CHART = new AbstractFunctionProcessor() {
        // Column Van reports 52. There is no classic column constant by that name; the classic
        // BAR_CHART below uses the Type_Column key instead.
        @Override
        public int getId() {
            return ID_COLUMN_VAN_CHARTS;
        }

        @Override
        public String toString() {
            return Inter.getLocText("FR-Chart-Column_Van");
        }

    };


    /**
     * Bar Van
     */
    public static final FunctionProcessor BAR_VAN_CHART = new AbstractFunctionProcessor() {
        // Bar Van reports 53, next to Column Van. The two are separate processors with separate
        // label keys.
        @Override
        public int getId() {
            return ID_BAR_VAN_CHARTS;
        }

        @Override
        public String toString() {
            return Inter.getLocText("FR-Chart-Bar_Van");
        }
    };



    /**
     * 折线图
     */
    public static final FunctionProcessor LINE_VAN_CHARTS = new AbstractFunctionProcessor() {
        // Named in the plural like PIE_VAN_CHARTS and AREA_VAN_CHARTS. It is told apart from
        // LINE_CHART by code 54 against 35 and by the Line_Van key.
        @Override
        public int getId() {
            return ID_LINE_VAN_CHARTS;
        }

        @Override
        public String toString() {
            return Inter.getLocText("FR-Chart-Line_Van");
        }
    };

    /**
     * 面积图
     */
    public static final FunctionProcessor AREA_VAN_CHARTS = new AbstractFunctionProcessor() {
        // Area Van reports 55, while the classic AREA_CHART further down reports 37.
        @Override
        public int getId() {
            return ID_AREA_VAN_CHARTS;
        }

        @Override
        public String toString() {
            return Inter.getLocText("FR-Chart-Area_Van");
        }
    };


    /**
     * 散点图van
     */
    public static final FunctionProcessor  XY_SCATTER_VAN_CHART = new AbstractFunctionProcessor() {
        // The scatter Van variant reports 56; its label key uses XY_Van instead of the
        // Type_XYScatter key of the classic scatter constant.
        @Override
        public int getId() {
            return ID_XY_SCATTER_VAN_CHART;
        }

        @Override
        public String toString() {
            return Inter.getLocText("FR-Chart-XY_Van");
        }
    };

    /**
     * 气泡图van
     */
    public static final FunctionProcessor  BUBBLE_VAN_CHART = new AbstractFunctionProcessor() {
        // Bubble Van reports 57; the classic BUBBLE_CHART uses 39 and a Chart_BubbleChart key.
        @Override
        public int getId() {
            return ID_BUBBLE_VAN_CHART;
        }

        @Override
        public String toString() {
            return Inter.getLocText("FR-Chart-Bubble_Van");
        }
    };

    /**
     * 雷达图
     */
    public static final FunctionProcessor RADAR_VAN_CHART = new AbstractFunctionProcessor() {
        // Radar Van reports 58 and shares its Chinese description with the classic RADAR_CHART,
        // which reports 40; only the code and key differ.
        @Override
        public int getId() {
            return ID_RADAR_VAN_CHART;
        }

        @Override
        public String toString() {
            return Inter.getLocText("FR-Chart-Radar_Van");
        }
    };

    /**
     * 仪表盘van
     */
    public static final FunctionProcessor  METER_VAN_CHART = new AbstractFunctionProcessor() {
        // Meter Van reports 59, next to the custom Van code 60 that closes the Van block.
        @Override
        public int getId() {
            return ID_METER_VAN_CHART;
        }

        @Override
        public String toString() {
            return Inter.getLocText("FR-Chart-Meter_Van");
    }
    };


    /**
     * 组合图van
     */
    public static final FunctionProcessor  CUSTOM_VAN_CHART = new AbstractFunctionProcessor() {
        // Custom (combined) Van reports 60, the last code of the Van block.
        @Override
        public int getId() {
            return ID_CUSTOM_VAN_CHART;
        }

        @Override
        public String toString() {
            return Inter.getLocText("FR-Chart-Custom_Van");
        }
    };




    /**
     * 柱状图
     */
    public static final FunctionProcessor BAR_CHART = new AbstractFunctionProcessor() {
        // Despite the BAR name, the label comes from the Type_Column key and the description reads
        // as a column chart, while the code is ID_BAR_CHART, 34.
        @Override
        public int getId() {
            return ID_BAR_CHART;
        }

        @Override
        public String toString() {
            return Inter.getLocText("FR-Chart-Type_Column");
        }
    };

    /**
     * 折线图
     */
    public static final FunctionProcessor LINE_CHART = new AbstractFunctionProcessor() {
        @Override
        public int getId() {
            return ID_LINE_CHART;
        }

        @Override
        public String toString() {
            return Inter.getLocText("FR-Chart-Type_Line");
        }
    };

    /**
     * 饼图
     */
    public static final FunctionProcessor PIE_CHART = new AbstractFunctionProcessor() {
        @Override
        public int getId() {
            return ID_PIE_CHART;
        }

        @Override
        public String toString() {
            return Inter.getLocText("FR-Chart-Type_Pie");
        }
    };
    /**
     * 仪表盘
     */
    public static final FunctionProcessor METER_CHART = new AbstractFunctionProcessor() {
        @Override
        public int getId() {
            return ID_METER_CHART;
        }

        @Override
        public String toString() {
            return Inter.getLocText("FR-Chart-Type_Meter");
        }
    };


    /**
     * 组合图
     */
    public static final FunctionProcessor CUSTOM_CHART = new AbstractFunctionProcessor() {
        // The custom chart label key uses the ChartF- prefix rather than FR-Chart-, so it resolves
        // from a different key group than its neighbours.
        @Override
        public int getId() {
            return ID_CUSTOM_CHART;
        }

        @Override
        public String toString() {
            return Inter.getLocText("ChartF-Comb_Chart");
        }
    };

    /***
     * 圆环图
     */
    public static final FunctionProcessor  DONUT_CHART = new AbstractFunctionProcessor() {
        // Donut reports 46, the last code of the 44–46 group.
        @Override
        public int getId() {
            return ID_DONUT_CHART;
        }

        @Override
        public String toString() {
            return Inter.getLocText("FR-Chart-Type_Donut");
        }
    };

    /**
     * 地图图表
     */
    public static  final FunctionProcessor MAP_CHART = new AbstractFunctionProcessor() {
        // Map chart reports 47; the GIS map below reports 48 and uses its own key.
        @Override
        public int getId() {
            return ID_MAP_CHART;
        }

        @Override
        public String toString() {
            return Inter.getLocText("FR-Chart-Map_Map");
        }
    };

    /**
     * 雷达图表
     */
    public static  final FunctionProcessor RADAR_CHART = new AbstractFunctionProcessor() {
        @Override
        public int getId() {
            return ID_RADAR_CHART;
        }

        @Override
        public String toString() {
            return Inter.getLocText("FR-Chart-Type_Radar");
        }
    };

    /**
     * 面积图表
     */
    public static  final FunctionProcessor AREA_CHART = new AbstractFunctionProcessor() {
        @Override
        public int getId() {
            return ID_AREA_CHART;
        }

        @Override
        public String toString() {
            return Inter.getLocText("FR-Chart-Type_Area");
        }
    };


    /**
     * 气泡图
     */
    public static final FunctionProcessor  BUBBLE_CHART = new AbstractFunctionProcessor() {
        @Override
        public int getId() {
            return ID_BUBBLE_CHART;
        }

        @Override
        public String toString() {
            return Inter.getLocText("FR-Chart-Chart_BubbleChart");
        }
    };


    /**
     * GIS地图
     */
    public static final FunctionProcessor GIS_MAP_CHART = new AbstractFunctionProcessor() {
        // The GIS key is FR-Chart_Gis-Map, with an underscore after Chart, unlike the hyphenated
        // FR-Chart- keys around it.
        @Override
        public int getId() {
            return ID_GIS_MAP_CHART;
        }

        @Override
        public String toString() {
            return Inter.getLocText("FR-Chart_Gis-Map");
        }
    };

    /**
     * 散点图
     */
    public static final FunctionProcessor XY_SCATTER_CHART = new AbstractFunctionProcessor() {
        @Override
        public int getId() {
            return ID_XY_SCATTER_CHART;
        }

        @Override
        public String toString() {
            return Inter.getLocText("FR-Chart-Type_XYScatter");
        }
    };

    /**
     * 甘特图
     */
    public static final FunctionProcessor GANTT_CHART = new AbstractFunctionProcessor() {
        // Gantt reports 45, between custom 44 and donut 46.
        @Override
        public int getId() {
            return ID_GANTT_CHART;
        }

        @Override
        public String toString() {
            return Inter.getLocText("FR-Chart-Type_Gantt");
        }
    };

    /**
     * K线图、股市图
     */
    public static final FunctionProcessor STOCK_CHART = new AbstractFunctionProcessor() {
        // Stock reports 41; its description names both candlestick and stock charts under this one
        // processor.
        @Override
        public int getId() {
            return ID_STOCK_CHART;
        }

        @Override
        public String toString() {
            return Inter.getLocText("FR-Chart-Type_Stock");
        }
    };

    /**
     * 范围图
     */
    public static final FunctionProcessor RANGE_CHART = new AbstractFunctionProcessor() {
        // Range reports 43, the last of the classic 34–43 block.
        @Override
        public int getId() {
            return ID_RANGE_CHART;
        }

        @Override
        public String toString() {
            return Inter.getLocText("FR-Chart-Type_Range");
        }
    };

    /**
     * 竖直线
     */
    public static final FunctionProcessor VERTICAL_LINE_CHART = new AbstractFunctionProcessor() {
        // The vertical-line processor takes its label from the I-LineStyle_VerticalLine key, a
        // line-style key rather than a chart-type key, and reports 50.
        @Override
        public int getId() {
            return ID_VERTICAL_LINE_CHART;
        }

        @Override
        public String toString() {
            return Inter.getLocText("I-LineStyle_VerticalLine");
        }
    };

    /**
     * Pie Van
     */
    public static final FunctionProcessor PIE_VAN_CHARTS = new AbstractFunctionProcessor() {
        // Although declared near the end, Pie Van reports 51, the first code of the Van block.
        @Override
        public int getId() {
            return ID_PIE_VAN_CHARTS;
        }

        @Override
        public String toString() {
            return Inter.getLocText("FR-Chart-Pie_Van");
        }

    };

    /**
     * 漏斗图
     */
    public static final FunctionProcessor FUNNEL_CHART = new AbstractFunctionProcessor() {
        // Funnel reports 49, directly before the vertical-line code 50, and is the last constant
        // declared.
        @Override
        public int getId() {
            return ID_FUNNEL_CHART;
        }

        @Override
        public String toString() {
            return Inter.getLocText("FR-Chart-Type_Funnel");
        }
    };
}
