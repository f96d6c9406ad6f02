package com.fr.json;

/**
 * An object that can fill itself in from a JSON object.
 */
public interface JSONParser {

    /**
     * Reads this object's fields from the given JSON object.
     *
     * @param jo the JSON object to read
     * @throws Exception if a value is missing or malformed
     */
    void parseJSON(JSONObject jo) throws Exception;
}
