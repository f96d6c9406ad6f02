package com.fr.performance.info;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.io.Serializable;

/**
 * A saved performance record, known by its id; saved as a JSON object (one per line of the record
 * file) or as a serialized object.
 */
public abstract class PerformanceInfo implements Serializable {

    /**
     * Fixed, so files written before a compatible change of fields still deserialize.
     */
    private static final long serialVersionUID = 1L;

    private long id;

    public long getId() {
        return id;
    }

    /**
     * Reads the record's values from its JSON object.
     */
    public void parseJSON(JSONObject jo) throws JSONException {
        // A record without an id reads as 0.
        id = jo.optLong("id", 0);
    }

    /**
     * @return the record's values as a JSON object, as parseJSON reads them
     */
    public JSONObject createJSON() throws JSONException {
        return new JSONObject().put("id", id);
    }
}
