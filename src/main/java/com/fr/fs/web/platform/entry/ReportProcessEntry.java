package com.fr.fs.web.platform.entry;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;

/**
 * A report process (reports filled in and checked by turns), named by the process's id.
 */
public class ReportProcessEntry extends MobileBaseEntry {

    private static final long serialVersionUID = 1L;

    /**
     * The type code of report processes.
     */
    public static final int TYPE = 8;

    /**
     * -1 until a process id is set or parsed; it is written out as -1 when no process is set.
     */
    private long processId = -1;

    public ReportProcessEntry() {
    }

    public int getEntryType() {
        return TYPE;
    }

    public long getProcessId() {
        return processId;
    }

    public void setProcessId(long processId) {
        this.processId = processId;
    }

    protected void addJSONConfig(JSONObject jo, boolean forShow) throws JSONException {
        super.addJSONConfig(jo, forShow);
        jo.put("processId", processId);
    }

    public void parseJSON(JSONObject jo) throws JSONException {
        super.parseJSON(jo);
        // Without the key the id is left as it is, so a partial config does not clear it.
        if (jo.has("processId")) {
            setProcessId(jo.getLong("processId"));
        }
    }
}
