/*
 * Keeps one process-wide registry that maps plot IDs to chart type providers, and answers chart,
 * script, image and name queries by looking the provider up in it. The registry is a static
 * insertion-ordered map. getInstance fills it with the built-in types whenever it creates the
 * singleton, and types read from plugin XML are added later through addChartTypeProvider. An
 * environment change only drops the singleton, so the next getInstance call clears the map and
 * reloads the built-in types, discarding any that were added. Name lists and script lists follow
 * the map's insertion order, with the built-in types first.
 */
package com.fr.chart.charttypes;

import com.fr.chart.base.ChartInternationalNameContentBean;
import com.fr.chart.chartattr.Chart;
import com.fr.chart.fun.IndependentChartProvider;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;
import com.fr.stable.ArrayUtils;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.ListSet;
import com.fr.stable.StringUtils;
import com.fr.stable.plugin.ExtraChartTypeClassManagerProvider;
import com.fr.stable.xml.XMLableReader;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChartTypeManager implements ExtraChartTypeClassManagerProvider {
    /**
     * Singleton; envChanged sets it back to null so that the next getInstance rebuilds the
     * registry.
     */
    private static ChartTypeManager typeManager = null;
    /**
     * getUsedJSFiles always places these sixteen paths ahead of the provider scripts, even when no
     * provider needs them.
     */
    private static String[] DEFAULT_JS = new String[]{
            "/com/fr/web/core/js/chart.utils.js",
            "/com/fr/web/core/js/chart.constants.js",
            "/com/fr/web/core/js/chart.shape.js",
            "/com/fr/web/core/js/chart.plotattr.js",
            "/com/fr/web/core/js/chart.axisglyph.js",
            "/com/fr/web/core/js/chart.datapoint.js",
            "/com/fr/web/core/js/chart.dataseries.js",
            "/com/fr/web/core/js/chart.glyph.js",
            "/com/fr/web/core/js/chart.legend.js",
            "/com/fr/web/core/js/chart.datasheet.js",
            "/com/fr/web/core/js/chart.handler.js",
            "/com/fr/web/core/js/chart.tooltip.js",
            "/com/fr/web/core/js/chart.report.widget.js",
            "/com/fr/web/core/js/chart.form.widget.js",
            "/com/fr/web/core/js/chart.finechart.js",
            "/com/fr/web/core/js/chart.finecharts.js"
    };
    /**
     * Shared static state keyed by plot ID; LinkedHashMap keeps registration order, which becomes
     * the order of every array built from it.
     */
    private static LinkedHashMap<String, IndependentChartProvider> chartTypes = new LinkedHashMap<String, IndependentChartProvider>();

    public static synchronized ChartTypeManager getInstance() {
        // Clearing before refilling matters when the instance is re-created after an environment
        // change, because the map still holds the previous entries, including plugin-added ones.
        if (typeManager == null) {
            typeManager = new ChartTypeManager();
            chartTypes.clear();
            readDefaultChartTypes();
        }
        return typeManager;
    }

    /**
     * Only forgets the instance; the map is left as it is until the next getInstance clears it.
     */
    private synchronized static void envChanged() {
        typeManager = null;
    }

    static {
        // Registered once when the class loads. The listener calls getInstance before dropping the
        // singleton, so an instance exists when it is dropped, and the following getInstance call
        // is the one that rebuilds the map.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                ChartTypeManager.getInstance();
                ChartTypeManager.envChanged();
            }
        });
    }

    /**
     * Seventeen built-in types in a fixed order, which becomes the order of the first seventeen
     * entries in the name and script arrays.
     */
    private static void readDefaultChartTypes() {
        chartTypes.put("FineReportColumnChart", new ColumnIndependentChart());
        chartTypes.put("FineReportLineChart", new LineIndependentChart());
        chartTypes.put("FineReportBarChart", new BarIndependentChart());
        chartTypes.put("FineReportPieChart", new PieIndependentChart());
        chartTypes.put("FineReportAreaChart", new AreaIndependentChart());
        chartTypes.put("FineReportScatterChart", new XYScatterIndependentChart());
        chartTypes.put("FineReportBubbleChart", new BubbleIndependentChart());
        chartTypes.put("FineReportRadarChart", new RadarIndependentChart());
        chartTypes.put("FineReportStockChart", new StockIndependentChart());
        chartTypes.put("FineReportMeterChart", new MeterIndependentChart());
        chartTypes.put("FineReportRangeChart", new RangeIndependentChart());
        chartTypes.put("FineReportCustomChart", new CustomIndependentChart());
        chartTypes.put("FineReportGanttChart", new GanttIndependentChart());
        chartTypes.put("FineReportDonutChart", new DonutIndependentChart());
        chartTypes.put("FineReportMapChart", new MapIndependentChart());
        chartTypes.put("FineReportGisChart", new GisMapIndependentChart());
        chartTypes.put("FineReportFunnelChart", new FunnelIndependentChart());
    }

    /**
     * 添加图表类型，保证重复添加没影响
     *
     * @param provider 图表类型提供者
     * @param plotID   图表类型ID
     */
    public static void addChartType(IndependentChartProvider provider, String plotID) {
        // The first provider registered for an ID wins and a later call with the same ID is
        // ignored, so a provider added under a built-in key such as FineReportPieChart never
        // replaces it.
        if (chartTypes != null && !chartTypes.containsKey(plotID)) {
            chartTypes.put(plotID, provider);
        }
    }

    @Override
    public Chart[] getChartTypes(String plotID) {
        // An ID that is not registered gives null from the map and a NullPointerException here;
        // the three lookups below behave the same way.
        return chartTypes.get(plotID).getChartTypes();
    }

    @Override
    public String getWrapperName(String plotID) {
        return chartTypes.get(plotID).getWrapperName();
    }

    @Override
    public String[] getRequiredJS(String plotID) {
        return chartTypes.get(plotID).getRequiredJS();
    }

    @Override
    public String getChartImagePath(String plotID) {
        return chartTypes.get(plotID).getChartImagePath();
    }

    @Override
    public ChartInternationalNameContentBean[] getAllChartBaseNames() {
        // One slot per registered type, filled in map order; with only the built-in types this
        // gives 17 entries, the first for FineReportColumnChart.
        ChartInternationalNameContentBean[] names = new ChartInternationalNameContentBean[chartTypes.size()];

        int i = 0;
        for (Map.Entry<String, IndependentChartProvider> entry : chartTypes.entrySet()) {
            String plotId = entry.getKey();
            IndependentChartProvider provider = entry.getValue();
            names[i++] = new ChartInternationalNameContentBean(provider.getChartName(), plotId);
        }

        return names;
    }

    @Override
    public ChartInternationalNameContentBean[] getAllChartNames() {
        // Same walk as getAllChartBaseNames, but takes each provider's use name instead of its
        // chart name.
        ChartInternationalNameContentBean[] names = new ChartInternationalNameContentBean[chartTypes.size()];

        int i = 0;
        for (Map.Entry<String, IndependentChartProvider> entry : chartTypes.entrySet()) {
            String plotId = entry.getKey();
            IndependentChartProvider provider = entry.getValue();
            names[i++] = new ChartInternationalNameContentBean(provider.getChartUseName(), plotId);
        }

        return names;
    }

    @Override
    public String[] getUsedJSFiles() {
        // The Set drops a script path that several providers share, so it is listed once; the
        // defaults are concatenated in front without being checked against it.
        Set<String> allUsedJs = new ListSet<String>();

        // 遍历所有图表类型, 收集所需要的js资源文件
        for (Map.Entry<String, IndependentChartProvider> entry : chartTypes.entrySet()) {
            IndependentChartProvider provider = entry.getValue();
            for (String js : provider.getRequiredJS()) {
                allUsedJs.add(js);
            }
        }
        return ArrayUtils.addAll(DEFAULT_JS, allUsedJs.toArray(new String[0]));
    }

    @Override
    public void addChartTypeProvider(String clazz, String plotID) {
        if (StringUtils.isNotBlank(clazz)) {
            try {
                // Needs a public no-argument constructor. A missing class, a failing constructor
                // or a class that is not an IndependentChartProvider all end in the catch below,
                // and the type is skipped.
                IndependentChartProvider provider = (IndependentChartProvider) Class.forName(clazz).newInstance();
                // Going through getInstance first ensures the built-in types are loaded, so a
                // later first getInstance cannot clear the new entry.
                getInstance().addChartType(provider, plotID);
            } catch (Exception e) {
                FRLogger.getLogger().error("class not found:" + e.getMessage());
            }
        }
    }

    @Override
    public void readXML(XMLableReader reader) {
        readXML(reader, null);
    }

    @Override
    public void readXML(XMLableReader reader, List<String> unknownList) {
        // Only child elements are handled; when unknownList is given, every child tag name goes
        // into it, whether or not the tag is recognised.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (unknownList != null) {
                unknownList.add(tagName);
            }
            if (ComparatorUtils.equals(tagName, "IndependentChartProvider")) {
                // Missing attributes default to empty strings; an empty class name is ignored by
                // addChartTypeProvider, while an empty plotID is registered under the empty key.
                addChartTypeProvider(reader.getAttrAsString("class", ""), reader.getAttrAsString("plotID", ""));
            }
        }
    }
}
