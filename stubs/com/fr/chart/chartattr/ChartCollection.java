// Stand-in for the chart engine's chart collection (chart drawing is not part of the first commit).
package com.fr.chart.chartattr;

import com.fr.base.chart.BaseChart;
import com.fr.base.chart.BaseChartCollection;
import com.fr.base.chart.BaseChartPainter;
import com.fr.base.chart.BasePlot;
import com.fr.chart.chartglyph.DataPoint;
import com.fr.general.FArray;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.json.JSONArray;
import com.fr.script.Calculator;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.UtilEvalError;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The chart of a cell. The stand-in holds one series: its name and the formulas of its
 * categories and values, read from and written as a {@code Data} element with the attributes
 * {@code series}, {@code category} and {@code value}. Calculating it makes a data point of each
 * category; its text is those points as a JSON array.
 */
public class ChartCollection implements BaseChartCollection {

    private String series;
    private String category;
    private String value;
    private List<DataPoint> dataPoints = new ArrayList<DataPoint>();

    /**
     * Makes a data point of each category with the value at the same place; each point's percent
     * is its share of the series' total.
     */
    public void dealFormula(Calculator env) {
        List<?> names = eval(env, category);
        List<?> values = eval(env, value);
        dataPoints = new ArrayList<DataPoint>();
        double total = 0;
        for (int i = 0; i < names.size(); i++) {
            Object v = i < values.size() ? values.get(i) : null;
            Number number = v instanceof Number ? (Number) v : GeneralUtils.string2Number(GeneralUtils.objectToString(v));
            DataPoint point = new DataPoint(0, i, GeneralUtils.objectToString(names.get(i)), series, number == null ? 0 : number.doubleValue());
            point.setValueIsNull(number == null);
            total += point.getValue();
            dataPoints.add(point);
        }
        for (DataPoint point : dataPoints) {
            point.setPercentValue(total == 0 ? 0 : point.getValue() / total);
        }
    }

    private static List<?> eval(Calculator env, String formula) {
        try {
            Object result = env.evalValue(formula);
            return result instanceof FArray ? ((FArray) result).toList() : result == null ? Collections.emptyList() : Collections.singletonList(result);
        } catch (UtilEvalError e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return Collections.emptyList();
        }
    }

    public String toString() {
        JSONArray points = new JSONArray();
        try {
            for (DataPoint point : dataPoints) {
                points.put(point.toJSONObject(null));
            }
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
        return points.toString();
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Data".equals(reader.getTagName())) {
            series = reader.getAttrAsString("series", null);
            category = reader.getAttrAsString("category", null);
            value = reader.getAttrAsString("value", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Data").attr("series", series).attr("category", category).attr("value", value).end();
    }

    public Object clone() throws CloneNotSupportedException {
        ChartCollection cloned = (ChartCollection) super.clone();
        cloned.dataPoints = new ArrayList<DataPoint>(dataPoints);
        return cloned;
    }

    // the rest of the chart engine's collection: the stand-in has no charts, painters or names

    public void setID(String idString) {
    }

    public void setSheetIndex(int sheetIndex) {
    }

    public void setECName(String name1) {
    }

    public BaseChartPainter createChartPainterJustTableDataAndDealFormual(Calculator env, int width, int height) {
        return null;
    }

    public BaseChartPainter createChartPainterNoData(Calculator env, int width, int height) {
        return null;
    }

    public void addChart(BaseChart ch) {
    }

    public void modFormulaString(MOD_COLUMN_ROW fli) {
    }

    public void switchPlot(BasePlot plot) {
    }

    public List buidExecuteSequenceList(Calculator env) {
        return new ArrayList();
    }

    public int getChartCount() {
        return 0;
    }

    public String getChartName(int i) {
        return null;
    }

    public BaseChart getChartWithIndex(int index) {
        return null;
    }

    public boolean isNeedRefreshButton() {
        return false;
    }

    public void removeAllNameObject() {
    }

    public String getPlotType() {
        return null;
    }

    public String[] dependence(CalculatorProvider calculator) {
        return new String[0];
    }
}
