/*
 * Holds a link to a web page as an entry that can be limited to some devices: the url goes out
 * through addJSONConfig, after the device fields the parent class adds, and comes back in through
 * parseJSON.
 */
package com.fr.fs.web.platform.entry;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;

/**
 * A link to a web page.
 */
public class URLEntry extends MobileBaseEntry {

    private static final long serialVersionUID = 1L;

    /**
     * The type code of links.
     */
    public static final int TYPE = 3;

    private String url;

    public URLEntry() {
    }

    public int getEntryType() {
        return TYPE;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    protected void addJSONConfig(JSONObject jo, boolean forShow) throws JSONException {
        super.addJSONConfig(jo, forShow);
        jo.put("url", url);
    }

    public void parseJSON(JSONObject jo) throws JSONException {
        super.parseJSON(jo);
        // A JSON without "url" leaves the current link as it is instead of clearing it.
        if (jo.has("url")) {
            setUrl(jo.getString("url"));
        }
    }
}
