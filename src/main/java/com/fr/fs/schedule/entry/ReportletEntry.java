package com.fr.fs.schedule.entry;

import com.fr.fs.web.platform.entry.MobileBaseEntry;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

/**
 * A report template of the reportlets folder, named by its path there, and how it opens:
 * showType in the order of com.fr.fs.web.ShowType, 1 paged (the default), 2 for filling in and
 * 3 for analysis.
 */
public class ReportletEntry extends MobileBaseEntry {

    private static final long serialVersionUID = 1L;

    /**
     * The type code of reports.
     */
    public static final int TYPE = 2;

    private String reportletPath;
    /**
     * Paged unless set otherwise.
     */
    private int showType = 1;

    public ReportletEntry() {
    }

    public int getEntryType() {
        return TYPE;
    }

    public String getReportletPath() {
        return reportletPath;
    }

    public void setReportletPath(String reportletPath) {
        this.reportletPath = reportletPath;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    protected void addJSONConfig(JSONObject jo, boolean forShow) throws JSONException {
        super.addJSONConfig(jo, forShow);
        jo.put("reportletPath", reportletPath);
        // Written in both forms; forShow makes no difference here.
        jo.put("showType", showType);
    }

    public void parseJSON(JSONObject jo) throws JSONException {
        super.parseJSON(jo);
        // Keys absent from the JSON leave the current values, so partial JSON updates only what it
        // carries.
        if (jo.has("reportletPath")) {
            setReportletPath(jo.getString("reportletPath"));
        }
        if (jo.has("showType")) {
            // Stored as given; a value outside 1 to 3 is not rejected.
            setShowType(jo.getInt("showType"));
        }
    }
}
