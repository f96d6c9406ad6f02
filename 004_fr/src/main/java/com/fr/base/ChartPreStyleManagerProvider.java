/*
 * Declares the chart style manager: named preview styles, the current style name, the style being
 * edited, and map API keys for the Baidu and Google sources. It also declares how this state is
 * read from and written back to its XML file.
 */
package com.fr.base;

import com.fr.stable.file.RemoteXMLFileManagerProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.HashMap;
import java.util.Iterator;

public interface ChartPreStyleManagerProvider extends RemoteXMLFileManagerProvider {

    /**
     * 添加多个预览
     */
    public void putPreStyle(String name, Object preStyle);

    /**
     * 设置当前预览
     */
    public void setCurrentStyle(String styleName);

    /**
     * 获取当前预览
     */
    public String getCurrentStyle();

    /**
     * 设置编辑的图表定义
     */
    public void setStyleEditing(Object preStyle);
    
    /**
     * 返回编辑的图表定义
     */
    public Object getStyleEditing();


    /**
     * 返回已保存的图表定义
     */
    public Iterator names();

    /**
     * 返回ChartPreStyle中的某个对象
     */
    public Object getPreStyle(Object key);

    /**
     * ChartPreStyle中是否含有该key
     */
    public boolean containsName(Object key);

    /**
     * 默认的图表定义
     */
    public Object getDefaultPreStyle();  
    
    /**
     * Removes every stored preview style. Implementations call this before rereading so that
     * styles from an earlier read are not kept.
     */
    public void clearPreStyles();
    
    public String fileName() ;
     
    /**
     * Returns the map that holds the "baiduKey" and "googleKey" entries used by the key getters
     * and setters.
     */
    public HashMap getGisMapKeys();
    
    public String getBaiduKey();
    
    public void setBaiduKey(String baiduKey);
    
    public String getGoogleKey();
    
    public void setGoogleKey(String googleKey);
    
    public String getBaiduSource();
    
    public String getGoogleSource();
    
    /**
     * 设置gis图类型, baidu:true,google:false
     * @param gisType
     */
    public void setGisType(boolean gisType);
    
    /**回写图表样式文件*/
    public void writerPreChartStyle();

    public void readXML(XMLableReader reader);

    public void writeXML(XMLPrintWriter writer);
}
