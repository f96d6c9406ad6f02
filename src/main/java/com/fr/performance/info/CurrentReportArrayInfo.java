package com.fr.performance.info;

import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

/**
 * A snapshot of the server's report sessions for the performance monitor: the running ones, the
 * finished ones, the large cached images, and when it was taken.
 */
public class CurrentReportArrayInfo {

    /**
     * The arrays start empty, so createJSON writes [] for parts that were never set.
     */
    private JSONArray executingInfo = new JSONArray();
    private JSONArray completeInfo = new JSONArray();
    private JSONArray imageInfo = new JSONArray();
    /**
     * Stays 0 until setRecordTime is called.
     */
    private long recordTime;

    public void setExecutingInfo(JSONArray executingInfo) {
        this.executingInfo = executingInfo;
    }

    public void setCompleteInfo(JSONArray completeInfo) {
        this.completeInfo = completeInfo;
    }

    public void setImageInfo(JSONArray imageInfo) {
        this.imageInfo = imageInfo;
    }

    /**
     * @param recordTime when the snapshot was taken, in milliseconds since 1970
     */
    public void setRecordTime(long recordTime) {
        this.recordTime = recordTime;
    }

    /**
     * @return the snapshot as sent to the monitor page
     */
    public JSONObject createJSON() throws JSONException {
        return new JSONObject().put("executing", executingInfo).put("complete", completeInfo)
                .put("image", imageInfo).put("time", recordTime);
    }
}
