/*
 * Turns JSON text into JSONObject, JSONArray and plain Java values in one left-to-right pass over
 * a single string, with pos as the only shared state. readObject and readArray loop over members
 * and call readValue for each one. readValue looks at the first non-whitespace character and hands
 * off to a nested reader, to readString or to readBareValue. nextClean both skips whitespace and
 * consumes the character it returns, so several callers step pos back by one before calling a
 * reader that expects to see that character again. Errors report how far reading got through
 * error.
 */
package com.fr.json;

import java.math.BigInteger;
import java.util.regex.Pattern;

/**
 * Reads JSON text into JSONObject, JSONArray and plain Java values. It is lenient the way
 * browser scripts are: strings may use single quotes and keys or simple values may go unquoted.
 */
final class JSONScanner {

    /**
     * Matches whole tokens only and forbids leading zeros, so "007" fails here and in DECIMAL and
     * is returned as a string.
     */
    private static final Pattern INTEGER = Pattern.compile("-?(0|[1-9]\\d*)");
    /**
     * Needs digits on both sides of a point: "1." and ".5" fail and stay strings, while "1e5" and
     * "-0.25E+3" match and become doubles.
     */
    private static final Pattern DECIMAL = Pattern.compile("-?(0|[1-9]\\d*)(\\.\\d+)?([eE][+-]?\\d+)?");

    private final String text;
    private int pos;

    JSONScanner(String text) {
        // Null text reads as empty, so the first nextClean returns 0 and callers report a missing
        // value or brace.
        this.text = text == null ? "" : text;
    }

    /**
     * Tells whether anything but whitespace is left to read.
     */
    boolean hasMore() {
        // Also consumes the character it finds; it is called after a complete value, where that no
        // longer matters.
        return nextClean() != 0;
    }

    /**
     * Reads one value: an object, an array, a string, a number, true, false or null.
     */
    Object readValue() throws JSONException {
        char c = nextClean();
        switch (c) {
            case 0:
                throw error("Missing value");
            case '{':
                // Step back so readObject finds the '{' it checks for.
                pos--;
                return readObject(new JSONObject());
            case '[':
                pos--;
                return readArray(new JSONArray());
            case '"':
            case '\'':
                return readString(c);
            default:
                // Unread the first character, which belongs to the bare token.
                pos--;
                return readBareValue();
        }
    }

    /**
     * Reads an object into the given, empty JSONObject.
     */
    JSONObject readObject(JSONObject target) throws JSONException {
        if (nextClean() != '{') {
            throw error("A JSON object must begin with '{'");
        }
        while (true) {
            char c = nextClean();
            if (c == 0) {
                throw error("A JSON object must end with '}'");
            }
            // A '}' where a key is expected ends the object, which accepts "{}" and also a
            // trailing separator, as in {"a":1,}.
            if (c == '}') {
                return target;
            }
            String key;
            if (c == '"' || c == '\'') {
                key = readString(c);
            } else {
                // An unquoted key runs up to whitespace or punctuation, so {a:1} gives the key
                // "a"; an empty run means punctuation stood where a key should be, as in "{:1}".
                pos--;
                key = readBareToken();
                if (key.isEmpty()) {
                    throw error("Missing key");
                }
            }
            if (nextClean() != ':') {
                throw error("Expected ':' after the key \"" + key + "\"");
            }
            // A repeated key replaces the earlier value. A JSON null arrives as JSONObject.NULL
            // rather than Java null, so put keeps the key instead of removing it.
            target.put(key, readValue());
            c = nextClean();
            if (c == '}') {
                return target;
            }
            // ';' is accepted as a separator alongside ','.
            if (c != ',' && c != ';') {
                throw error("Expected ',' or '}'");
            }
        }
    }

    /**
     * Reads an array into the given, empty JSONArray.
     */
    JSONArray readArray(JSONArray target) throws JSONException {
        if (nextClean() != '[') {
            throw error("A JSON array must begin with '['");
        }
        while (true) {
            char c = nextClean();
            if (c == 0) {
                throw error("A JSON array must end with ']'");
            }
            // As with objects, this accepts "[]" and a trailing separator such as [1,2,].
            if (c == ']') {
                return target;
            }
            // nextClean consumed the element's first character, so it is given back before
            // readValue.
            pos--;
            target.put(readValue());
            c = nextClean();
            if (c == ']') {
                return target;
            }
            if (c != ',' && c != ';') {
                throw error("Expected ',' or ']'");
            }
        }
    }

    /**
     * Called after the opening quote is consumed. The string ends only at the same kind of quote,
     * so 'it"s' keeps the double quote as text.
     */
    private String readString(char quote) throws JSONException {
        StringBuilder sb = new StringBuilder();
        while (true) {
            // Raw line breaks and control characters are copied unchanged; only the end of the
            // text stops the string here.
            if (pos >= text.length()) {
                throw error("Unterminated string");
            }
            char c = text.charAt(pos++);
            if (c == quote) {
                return sb.toString();
            }
            if (c != '\\') {
                sb.append(c);
                continue;
            }
            if (pos >= text.length()) {
                throw error("Unterminated string");
            }
            c = text.charAt(pos++);
            switch (c) {
                case 'b':
                    sb.append('\b');
                    break;
                case 't':
                    sb.append('\t');
                    break;
                case 'n':
                    sb.append('\n');
                    break;
                case 'f':
                    sb.append('\f');
                    break;
                case 'r':
                    sb.append('\r');
                    break;
                case 'u':
                    // Four characters must remain after the 'u'.
                    if (pos + 4 > text.length()) {
                        throw error("Bad unicode escape");
                    }
                    try {
                        sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
                    } catch (NumberFormatException e) {
                        throw error("Bad unicode escape");
                    }
                    pos += 4;
                    break;
                case '"':
                case '\'':
                case '\\':
                // Either quote may be escaped in either kind of string, and \/ gives '/', which
                // matches what JSONObject.quote writes.
                case '/':
                    sb.append(c);
                    break;
                default:
                    // Any other escaped character, such as \x, fails instead of passing through.
                    throw error("Illegal escape \\" + c);
            }
        }
    }

    private Object readBareValue() throws JSONException {
        String token = readBareToken();
        if (token.isEmpty()) {
            throw error("Missing value");
        }
        // Literals are checked before numbers and matched without regard to case, so "TRUE" and
        // "Null" are accepted too.
        if ("true".equalsIgnoreCase(token)) {
            return Boolean.TRUE;
        }
        if ("false".equalsIgnoreCase(token)) {
            return Boolean.FALSE;
        }
        if ("null".equalsIgnoreCase(token)) {
            return JSONObject.NULL;
        }
        if (INTEGER.matcher(token).matches()) {
            BigInteger big = new BigInteger(token);
            // bitLength leaves out the sign, so under 32 fits an int: 2147483647 and -2147483648
            // (both 31 bits) become Integer, while 2147483648 (32 bits) becomes Long.
            if (big.bitLength() < 32) {
                return Integer.valueOf(big.intValue());
            }
            if (big.bitLength() < 64) {
                return Long.valueOf(big.longValue());
            }
            // From 64 bits on, for example 9223372036854775808, the value stays a BigInteger.
            return big;
        }
        if (DECIMAL.matcher(token).matches()) {
            return Double.valueOf(token);
        }
        // Any other bare token is returned as a string, so {a:hello} gives "hello" and "1-2" stays
        // text.
        return token;
    }

    /**
     * Stops before whitespace, structural punctuation, ';' or either quote without consuming it.
     * The result is empty when the first character is one of these.
     */
    private String readBareToken() {
        int start = pos;
        while (pos < text.length()) {
            char c = text.charAt(pos);
            if (Character.isWhitespace(c) || ",:]}[{;\"'".indexOf(c) >= 0) {
                break;
            }
            pos++;
        }
        return text.substring(start, pos);
    }

    /**
     * Returns the next character that is not whitespace, or 0 at the end of the text.
     */
    private char nextClean() {
        // Unlike readBareToken, this moves pos past the character it returns.
        while (pos < text.length()) {
            char c = text.charAt(pos++);
            if (!Character.isWhitespace(c)) {
                return c;
            }
        }
        return 0;
    }

    private JSONException error(String message) {
        // The message ends with the number of characters consumed so far, capped at the text
        // length.
        int at = Math.min(pos, text.length());
        return new JSONException(message + " at character " + at);
    }
}
