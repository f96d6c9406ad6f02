/*
 * Holds chart objects in memory per session, in a static concurrent map from session id to a
 * HashMap of source id to object. Callers store objects with putChartSource and later read them
 * with getChartSource, getChartPainter or containsChartSource. clear drops one session and
 * removeAllChartSource drops all of them.
 */
package com.fr.base.chart;

import com.fr.base.FRContext;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ChartWebSource {
	
	private static final int MAX_SOURCE_SIZE = 1000;
	
	private static Map sessionMap = new ConcurrentHashMap();
	
	public static void putChartSource(String sessionid, String sourceID, Object chartPainter) {
		synchronized (sessionid) {
			// Once more than 1000 sessions are held, the next put empties every session before
			// adding, so sources stored earlier can vanish.
			if (sessionMap.size() > MAX_SOURCE_SIZE) {
				sessionMap.clear();
			}
			if (sessionMap.get(sessionid) == null) {
				sessionMap.put(sessionid, new HashMap());
			}
			((Map) sessionMap.get(sessionid)).put(sourceID, chartPainter);
		}
	}
	
	public static Object getChartSource(String sessionid, String sourceID) {
		synchronized (sessionid) {
			Map map = (Map) sessionMap.get(sessionid);
			if (map != null) {
				return map.get(sourceID);
			}
			return null;
		}
	}
	
	
	/**
	 * Returns the number of sessions removed, not the number of sources.
	 */
	public static int removeAllChartSource() {
		int re = sessionMap.size();
		sessionMap.clear();
		return re;
	}

	/**
	 * A missing session, or a value that is not a BaseChartPainter, ends in the catch, which logs
	 * it and returns null.
	 */
	public static BaseChartPainter getChartPainter(String sessionid, String sourceID) {
		Map map = (Map) sessionMap.get(sessionid);
		BaseChartPainter bcp = null;
		try {
			bcp = (BaseChartPainter) map.get(sourceID);
		} catch (Exception e) {
			FRContext.getLogger().error("Null ChartPainter : " + e.getMessage(), e);
		}
		return bcp;	
	} 
	
	public static void removeChartSource(String sessionid, String sourceID) {
		((Map) sessionMap.get(sessionid)).remove(sourceID);
	}
	
	
	public static void clear(String sessionid) {
		sessionMap.remove(sessionid);
	}
	
	
	public static boolean containsChartSource(String sessionid, String sourceID) {
		Map map = (Map) sessionMap.get(sessionid);
		return map == null ? false : map.containsKey(sourceID);
	}
	
}
