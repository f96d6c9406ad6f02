/*
 * Extends Entry with a mobile cover id that is carried in the entry JSON: addJSONConfig writes it
 * as "mobileCoverId", and parseJSON reads the common Entry fields first, then the cover id when
 * present.
 */
package com.fr.fs.web.platform.entry;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;

/**
 * An entry that can carry a cover image for the mobile tree, named by the image's uuid.
 */
public abstract class BaseEntry extends Entry {

    private static final long serialVersionUID = 1L;

    private String mobileCoverId;

    protected BaseEntry() {
    }

    protected BaseEntry(String displayName, String description) {
        super(displayName, description);
    }

    public String getMobileCoverId() {
        return mobileCoverId;
    }

    public void setMobileCoverId(String mobileCoverId) {
        this.mobileCoverId = mobileCoverId;
    }

    protected void addJSONConfig(JSONObject jo, boolean forShow) throws JSONException {
        // Subclasses such as BIReportEntry call this through super.addJSONConfig, so their JSON
        // carries the cover id too.
        jo.put("mobileCoverId", mobileCoverId);
    }

    public void parseJSON(JSONObject jo) throws JSONException {
        super.parseJSON(jo);
        // A missing key keeps the existing cover id.
        if (jo.has("mobileCoverId")) {
            setMobileCoverId(jo.getString("mobileCoverId"));
        }
    }
}
