// Stand-in for the chart engine's map plot glyph (chart drawing is not part of the first commit).
package com.fr.chart.chartglyph;

import com.fr.chart.base.MapSvgAttr;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Device;

import java.util.Map;

/**
 * The drawn plot of a map chart.
 */
public class MapPlotGlyph {

    private MapPlotGlyph() {
    }

    /**
     * Puts the paths of the map's areas into the JSON sent to a mobile client, under "shapePaths",
     * as an object from area name to SVG path. The stand-in writes the paths as they are for
     * every device and map.
     *
     * @param device     the client's device
     * @param mapSvgAttr the map
     * @param pathMap    the area names with their paths
     * @param jo         the JSON to add to
     */
    public static void putPathMap2Json(Device device, MapSvgAttr mapSvgAttr, Map pathMap, JSONObject jo)
            throws JSONException {
        jo.put("shapePaths", new JSONObject(pathMap));
    }
}
