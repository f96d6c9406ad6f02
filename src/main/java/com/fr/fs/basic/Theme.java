/*
 * Holds the name of the platform pages' theme and reads and writes it as the fstheme XML element.
 * The name starts as "default", and readXML falls back to it when the attribute is missing.
 */
package com.fr.fs.basic;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * The theme of the platform's pages, named; kept in the platform's config as the fstheme tag.
 */
public class Theme implements XMLable {

    public static final String XML_TAG = "fstheme";

    private static final String DEFAULT_NAME = "default";

    private String name = DEFAULT_NAME;

    public Theme() {
    }

    public Theme(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * {"name"}, for the pages to load the theme's files.
     */
    public JSONObject createJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("name", name);
        return jo;
    }

    public void readXML(XMLableReader reader) {
        // Other nodes, and the parent node itself, leave the name unchanged.
        if (reader.isChildNode() && XML_TAG.equals(reader.getTagName())) {
            name = reader.getAttrAsString("name", DEFAULT_NAME);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // A null name writes no attribute, so reading it back yields "default".
        if (name != null) {
            writer.attr("name", name);
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        // The only field is an immutable String, so a shallow copy shares no mutable state.
        return super.clone();
    }
}
