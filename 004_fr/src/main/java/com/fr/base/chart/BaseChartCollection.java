/*
 * Declares a collection of charts that is saved as XML under the tag "CC" and reports dependences.
 * It carries setters for its id, sheet index and EC name, formula handling against a Calculator,
 * creation of painters at a given width and height, and indexed access to its charts by position
 * and name.
 */
package com.fr.base.chart;

import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.script.Calculator;
import com.fr.stable.DependenceProvider;
import com.fr.stable.xml.XMLable;

import java.util.List;

public interface BaseChartCollection extends XMLable,DependenceProvider {
	
	String XML_TAG = "CC";
	
	/**
	 * Default chart size, 507 by 340, kept as float constants for implementers and callers.
	 */
	float CHART_DEFAULT_WIDTH = 507;
	
	float CHART_DEFAULT_HEIGHT = 340;
	
	void setID(String idString);
	
	void setSheetIndex(int sheetIndex);
	
    void setECName(String name1);
    
    BaseChartPainter createChartPainterJustTableDataAndDealFormual(Calculator env,int width, int height);
    
    BaseChartPainter createChartPainterNoData(Calculator env, int width, int height);
    
    void addChart(BaseChart ch);
    
    void modFormulaString(MOD_COLUMN_ROW fli);
    
    void switchPlot(BasePlot plot);
    
    void dealFormula(Calculator env);
    
    List buidExecuteSequenceList(Calculator env);
    
    int getChartCount();
    
    String getChartName(int i);
    
    BaseChart getChartWithIndex(int index);
    
    boolean isNeedRefreshButton();
    
    void removeAllNameObject();
    
    String getPlotType();
    
}
