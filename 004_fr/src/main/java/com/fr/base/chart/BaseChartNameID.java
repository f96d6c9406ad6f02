/*
 * Exposes a name together with a plot ID, as returned by BaseChartGetter.
 */
package com.fr.base.chart;

public interface BaseChartNameID {
	public String getName();
	
	public String getPlotID();

}
