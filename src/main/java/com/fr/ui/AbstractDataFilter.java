package com.fr.ui;

import com.fr.data.Dictionary;
import com.fr.general.GeneralUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers a widget's request for one page of its choice entries: the entries (value and text)
 * whose text or value holds the filter keyword, from the "start"th match on, at most "limit" of
 * them (0 for all), written as a JSON array of {value, text} objects.
 */
public abstract class AbstractDataFilter {

    /**
     * The number of matching entries to skip.
     */
    protected int start;

    /**
     * The most entries to give, 0 for no limit.
     */
    protected int limit;

    /**
     * The keyword entries must hold, null for every entry.
     */
    protected String filter;

    /**
     * Reads "start", "limit" and "filter" from the request and writes the chosen entries of
     * {@link #getJSONData()} as the response.
     */
    public void process(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Negative request values are clamped to 0, so a start of -5 reads as 0, and a negative
        // limit means no limit.
        start = Math.max(0, WebUtils.getHTTPRequestIntParameter(req, "start", 0));
        limit = Math.max(0, WebUtils.getHTTPRequestIntParameter(req, "limit", 0));
        filter = WebUtils.getHTTPRequestParameter(req, "filter");
        JSONArray result = new JSONArray();
        filterAndPut(result, getJSONData(), req);
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(result.toString());
        writer.flush();
        // The response is complete once the array is written.
        writer.close();
    }

    /**
     * @return all entries of the widget, as {value, text} objects; none here
     */
    public JSONArray getJSONData() {
        return new JSONArray();
    }

    /**
     * Puts the chosen entries of the data into the result.
     *
     * @param data the entries as {value, text} objects
     */
    public abstract void filterAndPut(JSONArray result, JSONArray data, HttpServletRequest req) throws Exception;

    /**
     * Puts into the result the entries that hold the keyword, from the dictionary when there is
     * one, else from the given entries.
     *
     * @param filterEmpty whether entries with an empty value are left out
     */
    public abstract void filterAndPutData(Calculator calculator, JSONArray result, int start, int limit, String keyword,
                                          boolean filterEmpty, Dictionary dictionary, JSONArray dataInValues) throws Exception;

    /**
     * @return whether the text holds the keyword, case ignored
     */
    protected boolean isMatch(String text, String keyword) {
        // Locale.ROOT keeps case folding apart from the server locale, as in Turkish dotted and
        // dotless i; a null keyword matches nothing here.
        return text != null && keyword != null
                && text.toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT));
    }

    /**
     * Puts a matching entry into the result unless it is empty (when empty ones are left out),
     * its text was put already, or it comes before start.
     *
     * @param cur          cur[0] counts the entries that could be put so far, skipped ones included
     * @param checkedValue the texts put so far
     * @return 1 when the entry was put, else 0
     */
    protected int putNotEmptyData(JSONArray result, int start, Dictionary.MV data, HashSet<String> checkedValue,
                                  Object value, Object text, String t, int[] cur, boolean filterEmpty) throws Exception {
        // Empty values are judged by their text form.
        if (filterEmpty && GeneralUtils.objectToString(value).isEmpty()) {
            return 0;
        }
        // Duplicates are dropped before counting, so a repeated text never uses up a place toward
        // start. With start 2 and texts A, A, B, C: A is skipped, the second A dropped, B skipped,
        // C put.
        if (!checkedValue.add(t)) {
            return 0;
        }
        // Post-increment compares the count before this entry; cur is an array so the count
        // carries over between calls.
        if (cur[0]++ < start) {
            return 0;
        }
        result.put(new JSONObject().put("value", value).put("text", text));
        return 1;
    }
}
