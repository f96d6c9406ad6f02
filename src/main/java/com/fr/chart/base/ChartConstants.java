package com.fr.chart.base;

/**
 * Constants of charts: the names a condition can use to ask a data point for one of its values.
 * Each name has a list of the other names (English and Chinese display names) that mean the same.
 */
public class ChartConstants {

    public static final String CATEGORY_INDEX = "CATEGORY_INDEX";
    public static final String[] CAGORY_INDEX_KEYS = {"Category Index", "分类序号", "分類序號"};

    public static final String SERIES_INDEX = "SERIES_INDEX";
    public static final String[] SERIES_INDEX_KEYS = {"Series Index", "系列序号", "系列序號"};

    public static final String CATEGORY_NAME = "CATEGORY_NAME";
    public static final String[] CATEGORY_NAME_KEYS = {"Category Name", "分类名", "分類名"};

    public static final String SERIES_NAME = "SERIES_NAME";
    public static final String[] SERIES_NAME_KEYS = {"Series Name", "系列名"};

    public static final String VALUE = "VALUE";
    public static final String[] VALUE_KEYS = {"Value", "值"};

    /** The area of a map chart stands where other charts have the category. */
    public static final String AREA_NAME = "AREA_NAME";
    public static final String[] AREA_NAMES_KEYS = {"Area Name", "区域名", "區域名"};

    public static final String AREA_VALUE = "AREA_VALUE";
    public static final String[] AREA_VALUE_KEYS = {"Area Value", "区域值", "區域值"};

    /** The project of a Gantt chart stands where other charts have the series. */
    public static final String PROJECT_ID = "PROJECT_ID";
    public static final String[] PROJECT_ID_KEYS = {"Project ID", "项目ID", "項目ID"};

    /** The step of a Gantt chart stands where other charts have the category. */
    public static final String STEP_NAME = "STEP_NAME";
    public static final String[] STEP_NAME_KEYS = {"Step Name", "步骤名", "步驟名"};

    public static final String STEP_INDEX = "STEP_INDEX";
    public static final String[] STEP_INDEX_KYES = {"Step Index", "步骤序号", "步驟序號"};

    private ChartConstants() {
    }
}
