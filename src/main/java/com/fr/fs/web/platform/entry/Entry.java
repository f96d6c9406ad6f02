package com.fr.fs.web.platform.entry;

import com.fr.data.dao.DAOBean;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

/**
 * An entry of the platform's report tree: a folder, report, file, link and so on, placed in a
 * parent folder (parentId, -1 when hidden or at the top) and ordered there by sortindex, where 0
 * means not sorted. Each kind of entry has its own type code and table, so an entry is named by
 * its type and id together.
 */
public abstract class Entry extends DAOBean {

    private static final long serialVersionUID = 1L;

    private String displayName;
    private String description;
    /**
     * A new entry is hidden or at the top until a parent is set.
     */
    private long parentId = -1;
    /**
     * 0 means not sorted.
     */
    private int sortindex;

    protected Entry() {
    }

    protected Entry(String displayName, String description) {
        this.displayName = displayName;
        this.description = description;
    }

    /**
     * The type code: 0 folder, 1 file, 2 report, 3 link, 7 BI report, 8 report process.
     */
    public abstract int getEntryType();

    /**
     * The prefix put before the id in the entry's JSON id; empty unless a kind needs one.
     */
    public String getTypePrefix() {
        // With the default the JSON id is the plain id, e.g. "12".
        return "";
    }

    /**
     * How the entry opens, in the order of com.fr.fs.web.ShowType; 0 when that does not apply.
     */
    public int getShowType() {
        // 0 is the position of ShowType.NONE.
        return 0;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public int getSortindex() {
        return sortindex;
    }

    public void setSortindex(int sortindex) {
        this.sortindex = sortindex;
    }

    /**
     * The entry as the management side shows it.
     */
    public JSONObject createJSONConfig() throws JSONException {
        return createJSONConfig(false);
    }

    /**
     * The entry as the browsing tree shows it.
     */
    public JSONObject createShowJSONConfig() throws JSONException {
        return createJSONConfig(true);
    }

    /**
     * {"id": prefix and id, "entryid", "entryType", "text", "description", "parentId",
     * "sortindex"} and what the kind of entry adds; forShow asks for the browsing tree's form.
     */
    public JSONObject createJSONConfig(boolean forShow) throws JSONException {
        JSONObject jo = new JSONObject();
        // Kinds can share a numeric id, so the prefix and entryType tell them apart: folder 12 is
        // "012", report 12 is "12".
        jo.put("id", getTypePrefix() + id);
        // The plain numeric id, without the prefix.
        jo.put("entryid", id);
        jo.put("entryType", getEntryType());
        jo.put("text", displayName);
        jo.put("description", description);
        jo.put("parentId", parentId);
        jo.put("sortindex", sortindex);
        // Added last, so a key the kind writes replaces the one of the same name above.
        addJSONConfig(jo, forShow);
        return jo;
    }

    /**
     * Adds the fields of the kind of entry to its JSON.
     */
    protected void addJSONConfig(JSONObject jo, boolean forShow) throws JSONException {
    }

    /**
     * Reads the fields present in JSON of the form createJSONConfig writes; an "id" may carry the
     * type prefix.
     */
    public void parseJSON(JSONObject jo) throws JSONException {
        if (jo.has("id")) {
            // String.valueOf accepts an id given as a number or as a string; surrounding spaces
            // are dropped.
            String value = String.valueOf(jo.get("id")).trim();
            String prefix = getTypePrefix();
            // Stripped only when something follows: for folders "012" gives 12, "0" stays 0 and
            // "12" gives 12.
            if (prefix.length() > 0 && value.startsWith(prefix) && value.length() > prefix.length()) {
                value = value.substring(prefix.length());
            }
            try {
                // A malformed id surfaces as JSONException, so callers handle one exception type.
                setId(Long.parseLong(value));
            } catch (NumberFormatException e) {
                throw new JSONException("Not an entry id: " + value);
            }
        }
        // Absent keys leave the current values.
        if (jo.has("text")) {
            setDisplayName(jo.getString("text"));
        }
        if (jo.has("description")) {
            setDescription(jo.getString("description"));
        }
        if (jo.has("parentId")) {
            setParentId(jo.getLong("parentId"));
        }
        if (jo.has("sortindex")) {
            setSortindex(jo.getInt("sortindex"));
        }
    }

    /**
     * Public so callers outside the package can clone; the copy is shallow.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String toString() {
        // E.g. "FolderEntry[12, Reports]".
        return getClass().getSimpleName() + "[" + id + ", " + displayName + "]";
    }
}
