package com.fr.json;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A JSON object: named values kept in the order they were put, written out as JSON text.
 */
public class JSONObject implements Serializable {

    /**
     * The JSON null value, kept in objects and arrays where a Java null can't stand.
     */
    public static final Object NULL = new Null();

    /**
     * Insertion order is what toString writes; putting an existing key again replaces its value
     * but keeps its first position.
     */
    private final Map<String, Object> map = new LinkedHashMap<String, Object>();

    public JSONObject() {
    }

    /**
     * Parses JSON text, which must hold one object.
     *
     * @param source the JSON text
     * @throws JSONException if the text is not a JSON object
     */
    public JSONObject(String source) throws JSONException {
        JSONScanner scanner = new JSONScanner(source);
        scanner.readObject(this);
        // Trailing non-whitespace text is rejected, so "{}x" fails rather than reading as an empty
        // object.
        if (scanner.hasMore()) {
            throw new JSONException("Unexpected text after the JSON object");
        }
    }

    /**
     * Copies a map; nested maps, collections and arrays become JSON objects and arrays.
     *
     * @param source the map to copy, null for an empty object
     */
    public JSONObject(Map<?, ?> source) {
        if (source != null) {
            for (Map.Entry<?, ?> entry : source.entrySet()) {
                // Entries with a null key or null value are skipped, so no key is made for them.
                // checkFinite is not applied here, so a NaN value is kept and written as null.
                if (entry.getKey() != null && entry.getValue() != null) {
                    // Keys of any type become their String.valueOf text, so Integer 1 and "1" land
                    // on the same key and the later one wins.
                    map.put(String.valueOf(entry.getKey()), wrap(entry.getValue()));
                }
            }
        }
    }

    /**
     * Puts a value under a key. A null value removes the key. Maps, collections and arrays are
     * turned into JSON objects and arrays.
     *
     * @return this object
     * @throws JSONException if the key is null or the value is a non-finite number
     */
    public JSONObject put(String key, Object value) throws JSONException {
        if (key == null) {
            throw new JSONException("Null key");
        }
        // A Java null removes the key; to keep a JSON null, put NULL instead.
        if (value == null) {
            map.remove(key);
        } else {
            // Checked before storing, so a rejected number leaves any old value under the key in
            // place.
            checkFinite(value);
            map.put(key, wrap(value));
        }
        return this;
    }

    public boolean has(String key) {
        return map.containsKey(key);
    }

    public int length() {
        return map.size();
    }

    public Iterator<String> keys() {
        return map.keySet().iterator();
    }

    /**
     * Returns the value under the key, or null if there is none.
     */
    public Object opt(String key) {
        return key == null ? null : map.get(key);
    }

    public Object get(String key) throws JSONException {
        Object value = opt(key);
        // A stored NULL is not a Java null, so a JSON null is returned as NULL rather than
        // throwing.
        if (value == null) {
            throw new JSONException("JSONObject[" + quote(key) + "] not found");
        }
        return value;
    }

    /**
     * Returns the value under the key as text; values that are not strings give their JSON text.
     */
    public String getString(String key) throws JSONException {
        Object value = get(key);
        // A JSON null gives "null" and a double 2.0 gives "2".
        return value instanceof String ? (String) value : valueToString(value);
    }

    public int getInt(String key) throws JSONException {
        // Truncates and wraps: "1.9" gives 1, and "3000000000" gives -1294967296.
        return toNumber(get(key), key).intValue();
    }

    public long getLong(String key) throws JSONException {
        return toNumber(get(key), key).longValue();
    }

    public boolean getBoolean(String key) throws JSONException {
        Boolean b = toBoolean(get(key));
        if (b == null) {
            throw new JSONException("JSONObject[" + quote(key) + "] is not a Boolean");
        }
        return b.booleanValue();
    }

    public JSONObject getJSONObject(String key) throws JSONException {
        Object value = get(key);
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        throw new JSONException("JSONObject[" + quote(key) + "] is not a JSONObject");
    }

    public String optString(String key) {
        return optString(key, "");
    }

    /**
     * Returns the value under the key as text, or the default if it is missing or null.
     */
    public String optString(String key, String defaultValue) {
        Object value = opt(key);
        // value is not null here, so this only matches a stored JSON null.
        if (value == null || NULL.equals(value)) {
            return defaultValue;
        }
        return value instanceof String ? (String) value : valueToString(value);
    }

    public int optInt(String key) {
        return optInt(key, 0);
    }

    public int optInt(String key, int defaultValue) {
        Number n = optNumber(opt(key));
        return n == null ? defaultValue : n.intValue();
    }

    public long optLong(String key) {
        return optLong(key, 0L);
    }

    public long optLong(String key, long defaultValue) {
        Number n = optNumber(opt(key));
        return n == null ? defaultValue : n.longValue();
    }

    public boolean optBoolean(String key) {
        return optBoolean(key, false);
    }

    public boolean optBoolean(String key, boolean defaultValue) {
        Boolean b = toBoolean(opt(key));
        return b == null ? defaultValue : b.booleanValue();
    }

    /**
     * Returns a copy of the entries as a map; JSON nulls become Java nulls.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Object value = entry.getValue();
            result.put(entry.getKey(), NULL.equals(value) ? null : value);
        }
        return result;
    }

    /**
     * Writes this object as JSON text.
     *
     * @return the writer
     * @throws JSONException if the writer fails
     */
    public Writer write(Writer writer) throws JSONException {
        try {
            // The whole text is built first, so the writer gets a single write call.
            writer.write(toString());
            return writer;
        } catch (IOException e) {
            throw new JSONException(e.getMessage(), e);
        }
    }

    /**
     * Returns this object as compact JSON text.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        boolean first = true;
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            if (!first) {
                sb.append(',');
            }
            first = false;
            sb.append(quote(entry.getKey())).append(':').append(valueToString(entry.getValue()));
        }
        return sb.append('}').toString();
    }

    /**
     * Turns a Java value into one a JSON object or array holds.
     */
    static Object wrap(Object value) {
        // The result is never null; a Java null becomes NULL.
        if (value == null) {
            return NULL;
        }
        // value is not null here, so NULL.equals matches only NULL itself.
        if (value instanceof JSONObject || value instanceof JSONArray || value instanceof String
                || value instanceof Number || value instanceof Boolean || NULL.equals(value)) {
            return value;
        }
        // A Character is held as a one-character string.
        if (value instanceof Character) {
            return value.toString();
        }
        if (value instanceof Map) {
            return new JSONObject((Map<?, ?>) value);
        }
        if (value instanceof Collection) {
            return new JSONArray((Collection<?>) value);
        }
        // Primitive arrays work too: Array.get boxes each element, which is wrapped in turn.
        // Elements are not checked for finiteness.
        if (value.getClass().isArray()) {
            JSONArray array = new JSONArray();
            for (int i = 0, len = Array.getLength(value); i < len; i++) {
                array.append(wrap(Array.get(value, i)));
            }
            return array;
        }
        // Other objects are held as they are and written as their quoted toString text.
        return value;
    }

    static void checkFinite(Object value) throws JSONException {
        // Only Double and Float can be non-finite; BigDecimal and the integer types cannot.
        if ((value instanceof Double && (((Double) value).isNaN() || ((Double) value).isInfinite()))
                || (value instanceof Float && (((Float) value).isNaN() || ((Float) value).isInfinite()))) {
            throw new JSONException("JSON does not allow non-finite numbers");
        }
    }

    /**
     * Returns the JSON text of a value held in an object or array.
     */
    static String valueToString(Object value) {
        if (value == null || NULL.equals(value)) {
            return "null";
        }
        if (value instanceof Number) {
            return numberToString((Number) value);
        }
        if (value instanceof Boolean || value instanceof JSONObject || value instanceof JSONArray) {
            return value.toString();
        }
        return quote(value.toString());
    }

    private static String numberToString(Number n) {
        if (n instanceof Double || n instanceof Float) {
            double d = n.doubleValue();
            if (Double.isNaN(d) || Double.isInfinite(d)) {
                return "null";
            }
            // Whole values below 1e15 are written without a fraction: 2.0 gives "2". The bound is
            // under 2^53, so the long cast is exact.
            if (d == Math.rint(d) && Math.abs(d) < 1e15) {
                return String.valueOf((long) d);
            }
            // n.toString keeps the Float's own digits: 0.1f gives "0.1", not the widened
            // 0.10000000149011612. Large values may come out as "1.0E20", which is still a JSON
            // number.
            return n.toString();
        }
        if (n instanceof BigDecimal) {
            // Plain form avoids an exponent: BigDecimal "1E+3" is written as "1000".
            return ((BigDecimal) n).toPlainString();
        }
        if (n instanceof BigInteger || n instanceof Long || n instanceof Integer
                || n instanceof Short || n instanceof Byte) {
            return n.toString();
        }
        // Other Number types go through double and can lose digits above 2^53.
        return numberToString(Double.valueOf(n.doubleValue()));
    }

    /**
     * Returns the string in double quotes with JSON escapes.
     */
    static String quote(String s) {
        if (s == null) {
            // A null string is written as an empty string.
            return "\"\"";
        }
        StringBuilder sb = new StringBuilder(s.length() + 2);
        sb.append('"');
        char prev = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"':
                    sb.append("\\\"");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '/':
                    // "</" is escaped so the text can sit inside an HTML script element.
                    sb.append(prev == '<' ? "\\/" : "/");
                    break;
                case '\b':
                    sb.append("\\b");
                    break;
                case '\f':
                    sb.append("\\f");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                default:
                    if (c < ' ' || c == '\u2028' || c == '\u2029') {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
            // The previous raw character is tracked so that only the slash of "</" is escaped.
            prev = c;
        }
        return sb.append('"').toString();
    }

    static Number toNumber(Object value, Object where) throws JSONException {
        Number n = optNumber(value);
        if (n == null) {
            throw new JSONException("JSON value [" + where + "] is not a number");
        }
        return n;
    }

    private static Number optNumber(Object value) {
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof String) {
            // Trimmed so " 42 " reads as 42. Long is tried first so integers stay exact, then
            // BigDecimal for "1.5" or "1e3". Text such as "NaN" or "abc" gives null.
            String s = ((String) value).trim();
            try {
                return Long.valueOf(s);
            } catch (NumberFormatException e) {
                try {
                    return new BigDecimal(s);
                } catch (NumberFormatException e2) {
                    return null;
                }
            }
        }
        return null;
    }

    static Boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            // Case is ignored, so "TRUE" counts. Any other string, such as "1", gives null.
            if ("true".equalsIgnoreCase((String) value)) {
                return Boolean.TRUE;
            }
            if ("false".equalsIgnoreCase((String) value)) {
                return Boolean.FALSE;
            }
        }
        return null;
    }

    /**
     * The class of NULL: equal to itself and to Java null, written as null.
     */
    private static final class Null implements Serializable {

        /**
         * Deserializing gives back the one NULL, so identity checks against NULL keep holding.
         */
        private Object readResolve() {
            return NULL;
        }

        @Override
        public boolean equals(Object o) {
            // Equal to Java null as well, so NULL.equals(x) tests for either kind of null. The
            // relation is one-sided: no other object equals NULL.
            return o == null || o == this;
        }

        @Override
        public int hashCode() {
            // Constant, to stay consistent with equals.
            return 0;
        }

        @Override
        public String toString() {
            return "null";
        }
    }
}
