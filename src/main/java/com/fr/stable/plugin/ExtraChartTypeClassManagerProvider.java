package com.fr.stable.plugin;

import com.fr.chart.base.ChartInternationalNameContentBean;
import com.fr.chart.chartattr.Chart;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.List;

/**
 * Registry of the chart types plugins add, keyed by plot id.
 */
public interface ExtraChartTypeClassManagerProvider extends XMLReadable {

    /**
     * @return the charts of the type
     */
    Chart[] getChartTypes(String plotID);

    /**
     * @return the name of the type's client-side wrapper
     */
    String getWrapperName(String plotID);

    /**
     * @return the script files the type needs
     */
    String[] getRequiredJS(String plotID);

    /**
     * @return the path of the type's image
     */
    String getChartImagePath(String plotID);

    /**
     * @return the base name of every type with its plot id
     */
    ChartInternationalNameContentBean[] getAllChartBaseNames();

    /**
     * @return the use name of every type with its plot id
     */
    ChartInternationalNameContentBean[] getAllChartNames();

    /**
     * @return every script file the registered types need
     */
    String[] getUsedJSFiles();

    /**
     * Registers the chart type provider of the class name under the plot id.
     */
    void addChartTypeProvider(String clazz, String plotID);

    /**
     * Reads one extension tag of a plugin.
     *
     * @param reader  the reader at the tag
     * @param tagList collects the names of the tags read, or null
     */
    void readXML(XMLableReader reader, List<String> tagList);
}
