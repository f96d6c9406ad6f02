package com.fr.performance.info;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;

/**
 * The performance record of a report session: which report with which parameters, when it started,
 * how long it took to calculate and how much memory it used.
 */
public class ReportPerformanceInfo extends PerformanceInfo implements IReportPerformanceInfo {

    private static final long serialVersionUID = 1L;

    private String bookPath;
    private String parameters;
    private long startTime;
    private long totalCalculateTime;
    private long totalMemory;

    public long getTotalCalculateTime() {
        return totalCalculateTime;
    }

    public long getTotalMemory() {
        return totalMemory;
    }

    public void parseJSON(JSONObject jo) throws JSONException {
        super.parseJSON(jo);
        // The JSON keys differ from the field names: "name" holds bookPath, "para" the parameters.
        // createJSON must write the same keys.
        bookPath = jo.optString("name", null);
        parameters = jo.optString("para", null);
        // Missing numbers read as 0, and missing strings as null.
        startTime = jo.optLong("start", 0);
        totalCalculateTime = jo.optLong("time", 0);
        totalMemory = jo.optLong("memory", 0);
    }

    public JSONObject createJSON() throws JSONException {
        // Writes the keys parseJSON reads, so a written record reads back with the same values.
        return super.createJSON().put("name", bookPath).put("para", parameters).put("start", startTime)
                .put("time", totalCalculateTime).put("memory", totalMemory);
    }

    public String toString() {
        return "ReportPerformanceInfo[" + getId() + ", " + bookPath + ", " + totalCalculateTime + " ms, " + totalMemory + " bytes]";
    }
}
