/*
 * Adds a path to the mobile entry, written after the common fields as "path" in the entry JSON and
 * read back from it, under type code 7.
 */
package com.fr.fs.web.platform.entry;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;

/**
 * A BI report, named by its path.
 */
public class BIReportEntry extends MobileBaseEntry {

    private static final long serialVersionUID = 1L;

    /**
     * The type code of BI reports.
     */
    public static final int TYPE = 7;

    private String path;

    public BIReportEntry() {
    }

    public int getEntryType() {
        return TYPE;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    protected void addJSONConfig(JSONObject jo, boolean forShow) throws JSONException {
        super.addJSONConfig(jo, forShow);
        // Called from Entry.createJSONConfig after the common fields; the superclass call adds
        // mobileCoverId first.
        jo.put("path", path);
    }

    public void parseJSON(JSONObject jo) throws JSONException {
        super.parseJSON(jo);
        // A missing key leaves the current path as it is, so partial JSON updates only the fields
        // it carries.
        if (jo.has("path")) {
            setPath(jo.getString("path"));
        }
    }
}
