package com.fr.fs.web.platform.entry;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;

/**
 * A file a scheduled report wrote (a .cpr result, or a pdf, Excel or picture of it), kept at its
 * path on the server. The path is set on the server only: it is neither shown nor read from JSON.
 */
public class FileEntry extends BaseEntry {

    private static final long serialVersionUID = 1L;

    /**
     * The type code of files.
     */
    public static final int TYPE = 1;

    private String path;

    public FileEntry() {
    }

    public FileEntry(String displayName, String description, String path) {
        super(displayName, description);
        this.path = path;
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

    /**
     * Whether the file is a report result (.cpr) rather than an exported copy.
     */
    public boolean isCpr() {
        // Case does not count, so "a.CPR" is a result too; an entry whose path is not set yet is
        // never a result.
        return path != null && path.toLowerCase().endsWith(".cpr");
    }

    protected void addJSONConfig(JSONObject jo, boolean forShow) throws JSONException {
        super.addJSONConfig(jo, forShow);
        // Only this flag, derived from the path, goes into the JSON; the path itself is never
        // written out.
        jo.put("isCpr", isCpr());
    }
}
