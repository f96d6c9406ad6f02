/*
 * Each static call looks up the BaseChartGetter registered with StableFactory under the mark
 * "BaseChartGetter" and delegates to it. When none is registered, the static methods return empty
 * arrays, never null.
 */
package com.fr.base.chart;

import com.fr.stable.bridge.StableFactory;

public abstract class BaseChartGetter {

	public static final String XML_TAG = "BaseChartGetter";

	/**
	 * Nothing is cached here, so the lookup repeats on every call.
	 */
	private static BaseChartGetter initAGetter() {
		return StableFactory.getMarkedInstanceObjectFromClass(XML_TAG, BaseChartGetter.class);
	}

	public final static BaseChart[] getStaticChartTypes(String plotID) {
		BaseChartGetter ch = initAGetter();
		
		return ch == null ? new BaseChart[0] :ch.getChartTypes(plotID);
	}
	
	public abstract BaseChart[] getChartTypes(String plotID);
	
	public final static BaseChartNameID[] getStaticAllChartBaseNames(){
		BaseChartGetter ch = initAGetter();
		
		return ch == null ? new BaseChartNameID[0] :ch.getAllChartBaseNames();
	}

	public abstract BaseChartNameID[] getAllChartBaseNames();
}
