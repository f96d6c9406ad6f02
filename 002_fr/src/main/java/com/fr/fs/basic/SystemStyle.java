/*
 * Holds the portal theme: a preset colour scheme index or custom colours, and an icon code for
 * each folder id. fillAttrToMap gives the page a theme style string generated by FSTheme, plus the
 * folder icon map as JSON. Custom colours and folder icons can be set from JSON text. readXML and
 * writeXML persist them as a SystemStyle element with colorScheme and ";"-joined customColors
 * attributes and one folderIcon child per map entry.
 */
package com.fr.fs.basic;

import com.fr.fs.FSTheme;
import com.fr.fs.web.FSConstants;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SystemStyle implements XMLable {
    public static final String XML_TAG = "SystemStyle";
    /**
     * Index into FSConstants.COLOR_SCHEMES.SCHEMES, or -1 to use customColors.
     */
    private int colorScheme = 0;
    /**
     * Starts empty. When colorScheme is -1, createThemeStyle reads its first four entries as logo,
     * name, menu and icon colours, in that order.
     */
    private String[] customColors = new String[0];
    /**
     * Maps a folder id to its icon code. Ids without an entry get a default in getFolderIconById.
     */
    private Map<Long, String> folderIconMap = new HashMap<Long, String>();

    public SystemStyle() {
    }

    public int getColorScheme() {
        return this.colorScheme;
    }

    public void setColorScheme(int scheme) {
        this.colorScheme = scheme;
    }

    public JSONObject getFolderIcons() {
        return new JSONObject(this.folderIconMap);
    }

    /**
     * A missing or empty icon falls back to "e642", so an id with no entry still gets an icon.
     */
    public String getFolderIconById(long reportId) throws JSONException {
        String icon = this.folderIconMap.get(reportId);
        icon = StringUtils.isEmpty(icon) ? "e642" : icon;

        return icon;
    }

    /**
     * The id text must parse as a long. Otherwise Long.parseLong throws NumberFormatException.
     */
    public void setFolderIconById(String reportId, String icon) throws JSONException {
        this.setFolderIconById(Long.parseLong(reportId), icon);
    }

    public void setFolderIconById(long reportId, String icon) throws JSONException {
        this.folderIconMap.put(reportId, icon);
    }

    /**
     * Each key of the JSON object is a folder id and each value is its icon, so {"12":"abc"} sets
     * id 12 to "abc". Existing entries not named in the config are kept.
     */
    public void setFolderIconByString(String config) throws JSONException {
        JSONObject jo = new JSONObject(config);
        Iterator keys = jo.keys();

        while(keys.hasNext()) {
            String key = (String)keys.next();
            this.setFolderIconById(key, jo.optString(key));
        }

    }

    /**
     * Replaces the whole array with one entry per JSON element, in the same order.
     */
    public void setCustomColors(String config) throws JSONException {
        JSONArray ja = new JSONArray(config);
        int size = ja.length();
        this.customColors = new String[size];

        for(int i = 0; i < size; ++i) {
            this.customColors[i] = ja.optString(i);
        }

    }

    /**
     * Returns "[]" when the array is null, otherwise the entries as JSON array text.
     */
    public String getCustomColors() throws JSONException {
        return this.customColors == null ? (new JSONArray()).toString() : (new JSONArray(this.customColors)).toString();
    }

    public JSONArray getCustomColorsAsArray() throws JSONException {
        return this.customColors == null ? new JSONArray() : new JSONArray(this.customColors);
    }

    public void fillAttrToMap(Map<String, Object> configs) throws JSONException {
        configs.put("ThemeStyle", this.createThemeStyle());
        configs.put("folderIcons", this.getFolderIcons());
    }

    /**
     * The four colours go to importStyle in the order menu, icon, name, logo, not in array order.
     * A scheme row {a,b,c,d} becomes importStyle(c,d,b,a).
     */
    private String createThemeStyle() throws JSONException {
        String logoColor;
        String nameColor;
        String menuColor;
        String iconColor;
        String[] color_schemes;
        // -1 means custom colors instead of a preset scheme
        if (this.colorScheme != -1) {
            color_schemes = FSConstants.COLOR_SCHEMES.SCHEMES[this.colorScheme];
            logoColor = color_schemes[0];
            nameColor = color_schemes[1];
            menuColor = color_schemes[2];
            iconColor = color_schemes[3];
        } else {
            logoColor = this.customColors[0];
            nameColor = this.customColors[1];
            menuColor = this.customColors[2];
            iconColor = this.customColors[3];
        }

        return FSTheme.getInstance().importStyle(menuColor, iconColor, nameColor, logoColor);
    }

    @Override
    public void readXML(XMLableReader reader) {
        // Handles only the SystemStyle child element. colorScheme resets to 0 when absent, but
        // customColors keeps its earlier value if the attribute is missing.
        if (reader.isChildNode()) {
            if (reader.getTagName().equals("SystemStyle")) {
                this.colorScheme = reader.getAttrAsInt("colorScheme", 0);
                String customColors = reader.getAttrAsString("customColors", (String)null);
                if (customColors != null) {
                    // Splits on the same ";" that writeXML joins with, so "a;b;c;d" gives four
                    // colours.
                    this.customColors = customColors.split(";");
                }

                reader.readXMLObject(new XMLReadable() {
                    @Override
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode() && reader.getTagName().equals("folderIcon")) {
                            // Entries are added to the existing map without clearing it first. A
                            // missing id becomes 0 and a missing icon becomes "".
                            SystemStyle.this.folderIconMap.put(reader.getAttrAsLong("id", 0L), reader.getAttrAsString("icon", ""));
                        }

                    }
                });
            }

        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("SystemStyle");
        writer.attr("colorScheme", this.colorScheme);
        // An empty colour array writes no attribute, so reading it back keeps whatever array the
        // reader already has.
        if (ArrayUtils.isNotEmpty(this.customColors)) {
            writer.attr("customColors", StableUtils.join(this.customColors, ";"));
        }

        // Writes one folderIcon element per map entry, in HashMap iteration order, which readXML
        // does not depend on.
        if (!this.folderIconMap.isEmpty()) {
            Iterator<Long> iterator = this.folderIconMap.keySet().iterator();

            while(iterator.hasNext()) {
                long folderIconId = iterator.next();
                writer.startTAG("folderIcon");
                writer.attr("id", folderIconId);
                writer.attr("icon", this.folderIconMap.get(folderIconId));
                writer.end();
            }
        }

        writer.end();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The clone gets its own folder icon map but shares the colour array with the original.
        SystemStyle clone = (SystemStyle)super.clone();
        clone.folderIconMap = new HashMap<Long, String>(this.folderIconMap);
        return clone;
    }
}
