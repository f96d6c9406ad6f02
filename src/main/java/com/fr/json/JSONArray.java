package com.fr.json;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A JSON array: an ordered list of values, written out as JSON text.
 */
public class JSONArray implements Serializable {

    private final List<Object> list = new ArrayList<Object>();

    public JSONArray() {
    }

    /**
     * Parses JSON text, which must hold one array.
     *
     * @param source the JSON text
     * @throws JSONException if the text is not a JSON array
     */
    public JSONArray(String source) throws JSONException {
        JSONScanner scanner = new JSONScanner(source);
        scanner.readArray(this);
        // Text after the array is refused, e.g. "[1] x".
        if (scanner.hasMore()) {
            throw new JSONException("Unexpected text after the JSON array");
        }
    }

    /**
     * Copies a collection; nested maps, collections and arrays become JSON objects and arrays.
     *
     * @param source the collection to copy, null for an empty array
     */
    public JSONArray(Collection<?> source) {
        if (source != null) {
            for (Object o : source) {
                list.add(JSONObject.wrap(o));
            }
        }
    }

    /**
     * Copies an array of objects.
     *
     * @param source the array to copy, null for an empty array
     * @throws JSONException if an element is a non-finite number
     */
    public JSONArray(Object[] source) throws JSONException {
        if (source != null) {
            for (Object o : source) {
                // Every element is checked before it is added, so a NaN or infinite number throws
                // here.
                JSONObject.checkFinite(o);
                list.add(JSONObject.wrap(o));
            }
        }
    }

    /**
     * Appends a value. Null is kept as the JSON null; maps, collections and arrays are turned
     * into JSON objects and arrays.
     *
     * @return this array
     */
    public JSONArray put(Object value) {
        list.add(JSONObject.wrap(value));
        return this;
    }

    /**
     * Adds the value as it is, without wrapping; only this package can call it.
     */
    void append(Object value) {
        list.add(value);
    }

    public int length() {
        return list.size();
    }

    /**
     * Returns the value at the index, or null if the index is out of range.
     */
    public Object opt(int index) {
        // A negative or too large index gives null instead of throwing.
        return index < 0 || index >= list.size() ? null : list.get(index);
    }

    public Object get(int index) throws JSONException {
        Object value = opt(index);
        // Throws whenever opt gives null, that is when the index is out of range or the stored
        // value is a Java null.
        if (value == null) {
            throw new JSONException("JSONArray[" + index + "] not found");
        }
        return value;
    }

    /**
     * Returns the value at the index as text; values that are not strings give their JSON text.
     */
    public String getString(int index) throws JSONException {
        Object value = get(index);
        // A number 5 gives "5".
        return value instanceof String ? (String) value : JSONObject.valueToString(value);
    }

    public long getLong(int index) throws JSONException {
        // longValue drops any fraction, e.g. 2.7 gives 2.
        return JSONObject.toNumber(get(index), Integer.valueOf(index)).longValue();
    }

    public JSONObject getJSONObject(int index) throws JSONException {
        Object value = get(index);
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        throw new JSONException("JSONArray[" + index + "] is not a JSONObject");
    }

    /**
     * Returns the value at the index as text, or "" if it is missing or null.
     */
    public String optString(int index) {
        Object value = opt(index);
        // A missing index and a JSON null both give "".
        if (value == null || JSONObject.NULL.equals(value)) {
            return "";
        }
        return value instanceof String ? (String) value : JSONObject.valueToString(value);
    }

    /**
     * Returns this array as compact JSON text.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                // No space after commas, e.g. [1,2].
                sb.append(',');
            }
            sb.append(JSONObject.valueToString(list.get(i)));
        }
        return sb.append(']').toString();
    }
}
