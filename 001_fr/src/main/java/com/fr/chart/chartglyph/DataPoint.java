/*
 * Holds one chart point's data (series and category indexes and names, raw value, unit-scaled
 * value, percent share) and turns it into outputs: condition lookups via toResult, label
 * parameters, tooltip text, hyperlink script, HTML image-map area tags and JSON. Drawing is handed
 * to the drawImpl glyph, after which dataPointStyle may paint on top; the label glyph is drawn
 * separately by drawLabel. createHotTooltip and createDataPointHotHyperLink store their results in
 * the tooltip, hyperlink and hyperLinkJason fields, and toJSONObject emits those keys only when
 * set, so those calls must come first. Hyperlink formulas are evaluated against this point's names
 * plus the session's parameters.
 */
package com.fr.chart.chartglyph;

import com.fr.base.BaseUtils;
import com.fr.base.CoreDecimalFormat;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.Utils;
import com.fr.base.chart.Glyph;
import com.fr.chart.base.AttrContents;
import com.fr.chart.base.ChartConstants;
import com.fr.data.TableDataSource;
import com.fr.data.condition.CommonCondition;
import com.fr.data.condition.Result;
import com.fr.form.FormProvider;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.Condition;
import com.fr.js.JavaScript;
import com.fr.js.NameJavaScript;
import com.fr.js.NameJavaScriptGroup;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.html.Tag;
import com.fr.stable.script.NameSpace;
import com.fr.stable.web.Repository;
import com.fr.web.RepositoryHelper;
import com.fr.web.core.SessionIDInfor;

import java.awt.Graphics;
import java.awt.Shape;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.text.Format;
import java.util.Map;

/**
 * 系列的成分(如:面积图中组成面积的节点)对应的数据类.
 * <p/>
 * DataPoint主要包含数据，同时可带有其draw实现类对象(drawImpl)，
 * draw方法委托给该实现类绘制。
 */


public class DataPoint extends SpecialGlyph implements Result {

    private static final long serialVersionUID = -970056669601457244L;

    /**
     * Sized 6 because PathIterator.currentSegment may write up to three x,y pairs into the array.
     */
    private static final int COODNUM = 6;
    /**
     * 分类索引
     */
    private int categoryIndex;
    /**
     * 系列索引
     */
    private int seriesIndex;
    /**
     * 值
     */
    private double value;
    /**
     * 按单位进位的值
     */
    private double valueByUnit;
    /**
     * 相同系列的比例
     */
    private double percentValue;
    /**
     * 值是否为空或为"",一般均为false.
     */
    private boolean valueIsNull = false;
    /**
     * 数据点相对应的x轴的数据说明
     */
    private String categoryName;
    /**
     * 数据点所属的系列的说明.
     */
    private String seriesName;
    //多级分类标签第二分类
    private String secondCate;
    //多级分类标签第三分类
    private String thirdCate;
    /**
     * 目录原始名
     */
    private String categoryOriginalName;
    /**
     * 序列名称
     */
    private String seriesOriginalName;
    /**
     * DataPoint对象本身自带的以Glyph为实现类的绘制操作
     * 这里只写了简单的draw方法，并没有对所有方法进行覆盖。
     */
    private Glyph drawImpl;
    /**
     * 数据点Tooltip
     */
    private String tooltip = null;
    /**
     * 数据点的超级连接
     */
    protected String hyperlink = null;

    /**
     * Drawn by drawLabel, deep-copied by clone, and included in equals and in the JSON output.
     */
    private TextGlyph dataLabel;

    /**
     * When set and isAvoidOriginDraw is true, it suppresses the drawImpl drawing in draw; its own
     * paintStyle always runs.
     */
    private ChartStyle dataPointStyle;   //数据点样式

    /**
     * Filled only on the mobile hyperlink path, and written to JSON under this same key when not
     * null.
     */
    private JSONArray hyperLinkJason;

    public DataPoint() {

    }

    /**
     * valueByUnit starts equal to value; callers that scale by a unit must call setValueByUnit
     * afterwards.
     */
    public DataPoint(int seriesIndex, int categoryIndex, String categoryName, String seriesName, double value) {
        this.seriesIndex = seriesIndex;
        this.categoryIndex = categoryIndex;
        this.categoryName = categoryName;
        this.seriesName = seriesName;
        this.value = value;
        this.valueByUnit = value;
    }

    /**
     * 设置目录索引
     *
     * @param categoryIndex 目录索引
     */
    public void setCategoryIndex(int categoryIndex) {
        this.categoryIndex = categoryIndex;
    }

    /**
     * 获得目录索引
     *
     * @return 目录索引
     */
    public int getCategoryIndex() {
        return this.categoryIndex;
    }

    public void setSeriesIndex(int seriesIndex) {
        this.seriesIndex = seriesIndex;
    }

    public int getSeriesIndex() {
        return this.seriesIndex;
    }

    /**
     * Used only as a prefix of the category name in createHotTooltip and in equals/JSON.
     */
    public void setSecondCate(String secondStr) {
        this.secondCate = secondStr;
    }

    public void setThirdCate(String thirdStr) {
        this.thirdCate = thirdStr;
    }

    /**
     * Also resets valueByUnit, so any setValueByUnit call must come after this one or the scaled
     * value is lost.
     */
    public void setValue(double value) {
        this.value = value;
        this.valueByUnit = value;
    }

    public double getValue() {
        return this.value;
    }

    public void setValueByUnit(double valueByUnit) {
        this.valueByUnit = valueByUnit;
    }

    public double getValueByUnit() {
        return this.valueByUnit;

    }

    /**
     * Expected as a fraction: getPercentParaString formats 0.25 as "25%" with the default pattern.
     */
    public void setPercentValue(double percentValue) {
        this.percentValue = percentValue;

    }

    public double getPercentValue() {
        return this.percentValue;
    }

    /**
     * A true flag makes drawLabel skip the label and getImageMapAreaTag return an empty tag.
     */
    public void setValueIsNull(boolean valueIsNull) {
        this.valueIsNull = valueIsNull;
    }

    public boolean isValueIsNull() {
        return this.valueIsNull;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCategoryName() {
        return this.categoryName;
    }

    public String getCategoryOriginalName() {
        return this.categoryOriginalName;
    }

    public void setCategoryOriginalName(String categoryOriginalName) {
        this.categoryOriginalName = categoryOriginalName;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    public String getSeriesName() {
        return this.seriesName;
    }

    public String getSeriesOriginalName() {
        return seriesOriginalName;
    }

    public void setSeriesOriginalName(String seriesOriginalName) {
        this.seriesOriginalName = seriesOriginalName;
    }

    public void setHyperlink(String hyperlink) {
        this.hyperlink = hyperlink;
    }

    /**
     * 设置提示信息
     *
     * @param exp 提示的内容
     */
    public void setTooltip(String exp) {
        this.tooltip = exp;
    }

    /**
     * 单元素类型。
     *
     * @return 类型名称
     */
    public String getType() {
        return "DataPoint";
    }

    /**
     * A null condition yields false without evaluating; otherwise the condition reads this point's
     * fields back through toResult.
     */
    public boolean evalWithCondition(Condition condition, Calculator calculate) {
        return (condition != null) && condition.eval(this, calculate);
    }

    /**
     * 取得数据点的值.
     *
     * @param condition 统计项
     * @return 满足条件返回结果
     */
    public Object toResult(CommonCondition condition) {
        // Checks the column name against each group of keys in order and returns the first match;
        // each group accepts its main constant or any alias in the matching key array.
        String columnName = condition.getColumnName();
        if (ComparatorUtils.equals(columnName, ChartConstants.CATEGORY_INDEX)
                || ArrayUtils.contains(ChartConstants.CAGORY_INDEX_KEYS, columnName)) {
            // Reported 1-based: a categoryIndex of 2 gives 3.
            return this.categoryIndex + 1;
        }
        if (ComparatorUtils.equals(columnName, ChartConstants.SERIES_INDEX)
                || ArrayUtils.contains(ChartConstants.SERIES_INDEX_KEYS, columnName)) {
            // Also 1-based, like the category index above.
            return this.seriesIndex + 1;
        }
        if (isUseValue(columnName)) {
            return this.value;
        }
        if (isUseCateName(columnName)) {
            return this.categoryName;
        }
        if (ComparatorUtils.equals(columnName, ChartConstants.SERIES_NAME)
                || ArrayUtils.contains(ChartConstants.SERIES_NAME_KEYS, columnName)) {
            return this.seriesName;
        }
        if (ComparatorUtils.equals(columnName, ChartConstants.PROJECT_ID)
                || ArrayUtils.contains(ChartConstants.PROJECT_ID_KEYS, columnName)) {
            return this.seriesName;
        }
        if (ComparatorUtils.equals(columnName, ChartConstants.STEP_INDEX)
                || ArrayUtils.contains(ChartConstants.STEP_INDEX_KYES, columnName)) {
            // Unlike CATEGORY_INDEX, the step index keys return the 0-based categoryIndex
            // unchanged.
            return this.categoryIndex;
        }
        // No key matched, so the point itself is the result.
        return this;
    }

    /**
     * True for the value or area-value constant or any of their aliases.
     */
    private boolean isUseValue(String columnName) {
        return ComparatorUtils.equals(columnName, ChartConstants.VALUE) || ComparatorUtils.equals(columnName, ChartConstants.AREA_VALUE)
                || ArrayUtils.contains(ChartConstants.VALUE_KEYS, columnName) || ArrayUtils.contains(ChartConstants.AREA_VALUE_KEYS, columnName);
    }

    /**
     * True for category, area or step name constants or any alias; all of these map to
     * categoryName.
     */
    private boolean isUseCateName(String columnName) {
        return ComparatorUtils.equals(columnName, ChartConstants.CATEGORY_NAME) || ComparatorUtils.equals(columnName, ChartConstants.AREA_NAME)
                || ComparatorUtils.equals(columnName, ChartConstants.STEP_NAME) || ArrayUtils.contains(ChartConstants.STEP_NAME_KEYS, columnName)
                || ArrayUtils.contains(ChartConstants.CATEGORY_NAME_KEYS, columnName) || ArrayUtils.contains(ChartConstants.AREA_NAMES_KEYS, columnName);
    }

    /**
     * 得到各种parameter,供label显示时用
     *
     * @return 传给数据标签显示的参数列表
     */
    public ParameterProvider[] getParameters4Labels(AttrContents attrContents) {
        return getPureParameters4Labels(attrContents);
    }

    /**
     * Label parameters use the display names and valueByUnit, not the raw value; attrContents must
     * not be null here because getPercentParaString calls its getPercentFormat.
     */
    public ParameterProvider[] getPureParameters4Labels(AttrContents attrContents) {
        ParameterProvider[] parameters =
                new ParameterProvider[]{
                        new Parameter("Category", getCategoryName()),
                        new Parameter("Series", getSeriesName()),
                        new Parameter("BR", AttrContents.RelineSeparation),
                        new Parameter("PERCENT", getPercentParaString(attrContents)),
                        new Parameter("Value", getValueParaString(getValueByUnit(), attrContents))
                };
        return parameters;

    }

    /**
     * Uses the configured format when there is one, else "#.##": 3.14159 becomes "3.14" and 2.0
     * becomes "2".
     */
    protected String getValueParaString(double value, AttrContents attrContents) {
        String valueString;

        if (attrContents != null && attrContents.getFormat() != null) {
            valueString = attrContents.getFormat().format(new Double(value));
        } else {
            valueString = new CoreDecimalFormat(new DecimalFormat("#.##"), "#.##").format(value);
        }
        return Utils.objectToString(valueString);
    }

    /**
     * Builds text only when a non-empty series label pattern exists; otherwise returns "" and
     * leaves the stored tooltip as it was. The category text gets thirdCate and secondCate as
     * prefixes, so categoryName "A", secondCate "B", thirdCate "C" gives "C B A". Parts are joined
     * by RelineSeparation, and the raw value is used rather than valueByUnit.
     */
    public String createHotTooltip(AttrContents atc) {
        String hotTooltip = "";
        if (atc != null && StringUtils.isNotEmpty(atc.getSeriesLabel())) {
            String seriesLabel = atc.getSeriesLabel();
            String cateName = this.categoryName;
            if (StringUtils.isNotEmpty(secondCate)) {
                cateName = secondCate + " " + cateName;
            }

            if (StringUtils.isNotEmpty(thirdCate)) {
                cateName = thirdCate + " " + cateName;
            }
            // The series name always comes first when present, even if the pattern holds neither
            // placeholder.
            if (StringUtils.isNotEmpty(seriesName)) {
                hotTooltip += seriesName + AttrContents.RelineSeparation;
            }
            // ${VALUE} and ${PERCENT} together give "value, percent"; only ${VALUE} gives the
            // value; only ${PERCENT} gives the percent; with neither, only the series name
            // remains.
            if (containsPara(seriesLabel, "${VALUE}")) {
                if (containsPara(seriesLabel, "${PERCENT}")) {
                    if (StringUtils.isNotEmpty(cateName)) {
                        hotTooltip += cateName + AttrContents.RelineSeparation;
                    }
                    hotTooltip += getValueParaString(getValue(), atc) + ", " + getPercentParaString(atc);
                } else {
                    if (StringUtils.isNotEmpty(cateName)) {
                        hotTooltip += cateName + AttrContents.RelineSeparation;
                    }
                    hotTooltip += getValueParaString(getValue(), atc);
                }
            } else if (containsPara(seriesLabel, "${PERCENT}")) {
                if (StringUtils.isNotEmpty(cateName)) {
                    hotTooltip += cateName + AttrContents.RelineSeparation;
                }
                hotTooltip += getPercentParaString(atc);
            }
            // Stored so that toJSONObject emits it under "tooltip".
            this.setTooltip(hotTooltip);
        }
        return hotTooltip;
    }

    /**
     * 关联超链.
     *
     * @param javaScriptGroup 超链信息
     * @param _repo           请求的上下文
     * @return 超链内容
     */
    public String createDataPointHotHyperLink(NameJavaScriptGroup javaScriptGroup, Repository _repo) {
        // First evaluates each link's Formula parameters so their results are set before the link
        // content is written. A null group returns null and leaves hyperlink unchanged.
        if (javaScriptGroup != null) {
            int size = javaScriptGroup.size();
            for (int i = 0; i < size; i++) {
                NameJavaScript namenav = javaScriptGroup.getNameHyperlink(i);
                JavaScript jum = namenav.getJavaScript();
                if (jum != null) {
                    dealParameter4Hyperlink(jum.getParameters(), _repo);
                }
            }
            String hyperLink = null;
            try {
                // _repo must not be null here. Mobile devices get a JSON array string, which also
                // fills hyperLinkJason; other devices get the script text from BaseUtils.
                if (_repo.getDevice().isMobile()) {
                    hyperLink = hyperlinkGroupToJSONInMobile(javaScriptGroup, _repo);
                } else {
                    hyperLink = BaseUtils.writeJSLinkContent(javaScriptGroup, _repo);
                }
                this.setHyperlink(hyperLink);
            } catch (JSONException e) {
                // On a JSON failure the error is logged, the hyperlink field is not updated, and
                // null is returned.
                FRContext.getLogger().error("Error in HyperLink", e);
            }
            return hyperLink;
        } else {
            return null;
        }
    }


    /**
     * Each entry is the script's own JSON object plus a "name" key; every call replaces
     * hyperLinkJason with a new array.
     */
    private String hyperlinkGroupToJSONInMobile(NameJavaScriptGroup javaScriptGroup, Repository _repo) throws JSONException {
        if (javaScriptGroup != null) {
            hyperLinkJason = new JSONArray();
            int size = javaScriptGroup.size();
            for (int i = 0; i < size; i++) {
                NameJavaScript namenav = javaScriptGroup.getNameHyperlink(i);
                JavaScript jm = namenav.getJavaScript();
                JSONObject jsonObject = jm.createJSONObject(_repo);
                jsonObject.put("name", namenav.getName());
                hyperLinkJason.put(jsonObject);
            }
            return hyperLinkJason.toString();
        } else {
            return "";
        }
    }

    /**
     * For every parameter whose value is a Formula, a new calculator is built with the session
     * parameters, this point's CATEGORY/SERIES/BR/VALUE names and the session table data source.
     * The formula is then evaluated and the text is stored back with setResult. Non-formula values
     * are left alone.
     */
    private void dealParameter4Hyperlink(ParameterProvider[] paras, Repository _repo) {
        if (paras == null) {
            return;
        }
        for (int i = 0; i < paras.length; i++) {
            Object obj = paras[i].getValue();
            if (obj instanceof Formula) {
                NameSpace nameSpace = getParas4Hyperlink();
                SessionIDInfor sessionIDInfor = RepositoryHelper.getSessionIDInfor(_repo);
                Calculator calculate = Calculator.createCalculator();
                calculate.pushNameSpace(ParameterMapNameSpace.create(sessionIDInfor.getParameterMap4Execute()));
                calculate.pushNameSpace(nameSpace);
                calculate.setAttribute(TableDataSource.class, sessionIDInfor.getTableDataSource());
                String result = null;
                Object resultValue = null;
                try {
                    String formula = ((Formula) obj).getContent();
                    // A leading "=" is stripped before evaluation, so "=VALUE" is evaluated as
                    // "VALUE".
                    if (formula.startsWith("=")) {
                        formula = formula.substring(1);
                    }
                    resultValue = calculate.evalValue(formula);
                    result = Utils.objectToString(resultValue);
                    // An empty result gets a second try using form widget default values.
                    if (StringUtils.isEmpty(result)) {
                        result = evalFromDefaultValue(result, sessionIDInfor, calculate, formula);
                    }
                    ((Formula) obj).setResult(result);
                } catch (Exception e) {
                    // Any evaluation failure is rethrown unchecked, which aborts the whole
                    // hyperlink build.
                    throw new RuntimeException("error happens at calculating hyperlink formula", e);
                } finally {
                    // The point namespace is removed even on failure; the calculator itself is
                    // local to this parameter.
                    calculate.removeNameSpace(nameSpace);
                }
            }
        }
    }

    /**
     * Re-evaluates only when the session data source is a FormProvider, adding its widget default
     * map as a namespace; otherwise it returns the incoming (empty) result unchanged.
     */
    private String evalFromDefaultValue(String result, SessionIDInfor sessionIDInfor, Calculator calculate, String formula) throws UtilEvalError {
        TableDataSource ds = sessionIDInfor.getTableDataSource();
        if (ds instanceof FormProvider) {
            Map mp = ((FormProvider) ds).getWidgetDefaultValueMap();
            calculate.pushNameSpace(ParameterMapNameSpace.create(mp));
            result = Utils.objectToString(calculate.evalValue(formula));
        }
        return result;
    }

    /**
     * A plain substring test; null on either side gives false, so "${VALUE}${PERCENT}" contains
     * "${PERCENT}" but a null label contains nothing.
     */
    protected boolean containsPara(String sourceStirng, String paraString) {
        if (sourceStirng == null || paraString == null) return false;
        return sourceStirng.indexOf(paraString) != -1;
    }

    /**
     * When no percent format is configured, a default "#.##%" is stored on attrContents, so later
     * calls reuse it. The value goes through Utils.doubleToString and back to a Double before
     * formatting; 0.1234 gives "12.34%".
     */
    protected String getPercentParaString(AttrContents attrContents) {
        Format format = attrContents.getPercentFormat();
        if (format == null) {
            format = new CoreDecimalFormat(new DecimalFormat("#.##%"), "#.##%");
            attrContents.setPercentFormat(format);
        }
        return format.format(Double.valueOf(Utils.doubleToString(getPercentValue())));
    }

    /**
     * 超级链接公式计算时可用的参数.
     */
    public NameSpace getParas4Hyperlink() {
        // Hyperlink names are upper-case and use the original category and series names and the
        // raw value, unlike the label parameters, which use display names and valueByUnit.
        ParameterProvider[] parameters =
                new ParameterProvider[]{
                        new Parameter("CATEGORY", getCategoryOriginalName()),
                        new Parameter("SERIES", getSeriesOriginalName()),
                        new Parameter("BR", AttrContents.RelineSeparation),
                        new Parameter("VALUE", new Double(value))
                };
        return ParameterMapNameSpace.create(parameters);
    }

    public void setDrawImpl(Glyph drawImpl) {
        this.drawImpl = drawImpl;
    }

    /**
     * 获取当前维护的glyph对象
     *
     * @return 当前维护的glyph实现者
     */
    public Glyph getDrawImpl() {
        return this.drawImpl;
    }

    /**
     * 设置dataLalbel
     *
     * @param drawTextImpl dataLabel
     */
    public void setDataLabel(TextGlyph drawTextImpl) {
        this.dataLabel = drawTextImpl;
    }

    /**
     * 获取当前维护的dataLabel
     *
     * @return 当前维护的dataLabel对象
     */
    public TextGlyph getDataLabel() {
        return this.dataLabel;
    }

    /**
     * 设置形状
     *
     * @param shape 形状
     */
    public void setShape(Shape shape) {
        // Replaces any existing drawImpl with a ShapeGlyph around the given shape.
        this.drawImpl = new ShapeGlyph(shape);
    }

    /**
     * 获取形状
     *
     * @return 形状
     */
    public Shape getShape() {
        // Null when no drawImpl is set; otherwise the shape comes from the glyph.
        return this.drawImpl == null ? null : this.drawImpl.getShape();
    }

    /**
     * 绘制数据点.
     *
     * @param g2d 画笔
     */
    public void draw(Graphics g2d, int zoomFactor) {
        // The base glyph is drawn unless a style asks to avoid it; a style, if present, is painted
        // afterwards so it lies on top.
        if (dataPointStyle == null || !dataPointStyle.isAvoidOriginDraw()) {
            if (drawImpl != null) {
                this.drawImpl.draw(g2d, zoomFactor);
            }
        }
        if (dataPointStyle != null) {
            dataPointStyle.paintStyle(g2d);
        }
    }

    public ChartStyle getDataPointStyle() {
        return dataPointStyle;
    }

    public void setDataPointStyle(ChartStyle dataPointStyle) {
        this.dataPointStyle = dataPointStyle;
    }

    /*
     * 绘制数据标签.
     * @param g2d
     */
    public void drawLabel(Graphics g2d, int zoomFactor) {
        // Points with a null value never draw their label.
        if (this.valueIsNull)
            return;

        if (dataLabel != null) {
            this.dataLabel.draw(g2d, zoomFactor);
        }
    }

    /**
     * 由封装的图片生成超链接语句.
     *
     * @return 生成超链接的html语句
     */
    public Tag getImageMapAreaTag(ChartGlyph cg) {
        // Returns an empty Tag when there is no chart, plot, plot bounds or drawImpl, or when the
        // value is null. Otherwise it builds an "area" tag whose coordinates are shifted by the
        // plot bounds origin truncated to int.
        if (cg == null || cg.getPlotGlyph() == null) {
            return new Tag();
        }
        if (cg.getPlotGlyph().getBounds() == null || isValueIsNull()) {
            return new Tag();
        }
        if (getDrawImpl() == null) {
            return new Tag();
        }

        int dx = (int) cg.getPlotGlyph().getBounds().getX();
        int dy = (int) cg.getPlotGlyph().getBounds().getY();
        Tag tag = new Tag("area");
        tag.attr("shape", getShapeType());
        tag.attr("coords", getShapeCoords(dx, dy));
        tag.attr("alt", "");
        return tag;
    }

    /**
     * Rectangles map to "rect"; every other shape is written as a polygon.
     */
    private String getShapeType() {
        if (getShape() instanceof Rectangle2D) {
            return "rect";
        }
        return "poly";
    }

    private String getShapeCoords(int dx, int dy) {
        if (getShape() instanceof Rectangle2D) {
            return getRectCoords((Rectangle2D) getShape(), dx, dy);
        } else {
            return getPolyCoords(getShape(), dx, dy);
        }

    }

    /**
     * Worked case: a rect at (10,20) sized 30x40 with dx=dy=5 gives x1=13, y1=23, x2=13+30+2=45,
     * y2=23+40+2=65, so "13,23,45,65".
     */
    private String getRectCoords(Rectangle2D rect, int dx, int dy) {
        if (rect == null) {
            throw new IllegalArgumentException("Null 'rectangle' argument.");
        }
        String link = "";
        int x1 = (int) rect.getX() + dx - 2;
        int y1 = (int) rect.getY() + dy - 2;
        int x2 = x1 + (int) rect.getWidth() + 2;
        int y2 = y1 + (int) rect.getHeight() + 2;

        if (x2 == x1) {
            x2 += 2;
        }
        if (y2 == y1) {
            y2 += 2;
        }
        link += x1 + "," + y1 + "," + x2 + "," + y2;

        return link;
    }

    /**
     * Generates a 'poly' region for an HTML image map.
     *
     * @param shape a shape.
     * @param dx    the transform to be applied to the points in the shape for x
     *              -ordinates.
     * @param dy    the transform to be applied to the points in the shape for y
     *              -ordinates.
     * @return The coordinates.
     */
    private String getPolyCoords(Shape shape, int dx, int dy) {
        // Emits a flat list x1,y1,x2,y2,... with each point shifted by dx,dy and truncated to int.
        if (shape == null) {
            throw new IllegalArgumentException("Null 'shape' argument.");
        }

        boolean first = true;
        StringBuffer coords = new StringBuffer();

        float[] coo = new float[COODNUM];

        // The two-argument overload returns a flattened iterator, with the int constant passed as
        // the flatness, so curves arrive as line segments whose point sits in coo[0] and coo[1].
        PathIterator iterator = shape.getPathIterator(null,//
                PathIterator.WIND_NON_ZERO);

        while (!iterator.isDone()) {
            iterator.currentSegment(coo);
            // The first point has no leading comma; for the points (0,0),(10,0),(5,8) with
            // dx=dy=1, the output starts "1,1,11,1,6,9".
            if (first) {
                first = false;
                coords.append((int) coo[0] + dx);
                coords.append(',').append((int) coo[1] + dy);
            } else {
                coords.append(',');
                coords.append((int) coo[0] + dx);
                coords.append(',');
                coords.append((int) coo[1] + dy);
            }
            iterator.next();
        }

        return coords.toString();
    }

    @Override
    public boolean equals(Object obj) {
        // Compares names, category prefixes, label, glyph, indexes, percent share and the null
        // flag; value, valueByUnit, tooltip, hyperlink, style and original names are not part of
        // the comparison.
        return (obj instanceof DataPoint)
                && ComparatorUtils.equals(((DataPoint) obj).categoryName, categoryName)
                && ComparatorUtils.equals(((DataPoint) obj).dataLabel, dataLabel)
                && ComparatorUtils.equals(((DataPoint) obj).drawImpl, drawImpl)
                && ComparatorUtils.equals(((DataPoint) obj).seriesName, seriesName)
                && ComparatorUtils.equals(((DataPoint) obj).secondCate, secondCate)
                && ComparatorUtils.equals(((DataPoint) obj).thirdCate, thirdCate)
                && ((DataPoint) obj).seriesIndex == seriesIndex
                && ((DataPoint) obj).categoryIndex == categoryIndex
                && ((DataPoint) obj).percentValue == percentValue
                && ((DataPoint) obj).valueIsNull == valueIsNull;
    }

    /**
     * 克隆
     *
     * @return 克隆的对象
     * @throws CloneNotSupportedException 该对象不支持克隆时抛出异常
     */
    public Object clone() throws CloneNotSupportedException {
        // The label and draw glyph are cloned again so the copy can be changed without touching
        // this point; dataPointStyle and hyperLinkJason are not re-cloned here.
        DataPoint dp = (DataPoint) super.clone();
        if (this.dataLabel != null) {
            dp.dataLabel = (TextGlyph) this.dataLabel.clone();
        }
        if (this.drawImpl != null) {
            dp.drawImpl = (Glyph) this.drawImpl.clone();
        }
        return dp;
    }

    /**
     * 返回JSONObject类型的数据
     *
     * @return 返回json数据
     * @throws JSONException 转化为JSON时抛出
     */
    public JSONObject toJSONObject(Repository _repo) throws JSONException {
        // Adds the point's fields to the superclass JSON; dataLabel, hyperlink, hyperLinkJason and
        // tooltip keys appear only when those fields are not null.
        JSONObject jo = super.toJSONObject(_repo);
        jo.put("categoryIndex", categoryIndex);
        jo.put("categoryName", categoryName);
        jo.put("value", value);
        jo.put("valueByUnit",getValueByUnit());
        jo.put("percentValue", percentValue);
        jo.put("valueIsNull", valueIsNull);
        jo.put("seriesIndex", seriesIndex);
        jo.put("seriesName", seriesName);
        jo.put("categoryOriginalName", categoryOriginalName);
        jo.put("secondCate", secondCate);
        jo.put("thirdCate", thirdCate);
        if (dataLabel != null) {
            jo.put("dataLabel", dataLabel.toJSONObject(_repo));
        }

        if (hyperlink != null) {
            jo.put("hyperlink", hyperlink);
        }

        if (hyperLinkJason != null) {
            jo.put("hyperLinkJason", hyperLinkJason);
        }

        if (tooltip != null) {
            jo.put("tooltip", tooltip);
        }

        if (this.drawImpl != null && drawImpl instanceof ShapeGlyph) {
            ShapeGlyph sg = (ShapeGlyph) drawImpl;

        }

        return jo;
    }
}
