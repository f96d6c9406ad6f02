/*
 * Filters combo box options by a keyword and appends the matches to a JSON result. Options come
 * from a dictionary when one is given, otherwise from an array of JSON objects with value and text
 * fields. An option matches when there is no keyword or when either its text or its value matches.
 */
package com.fr.form.ui;

import com.fr.data.Dictionary;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.ui.AbstractDataFilter;

import java.util.HashSet;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

/**
 * 下拉框的内置编辑器数据接口
 */
public class ComboBoxDataFilter extends AbstractDataFilter {

    /**
     * No dictionary is passed, so only the dataChecked array is filtered, with empty filtering on
     * and this filter's start, limit and keyword.
     */
    public void filterAndPut(JSONArray result, JSONArray dataChecked, HttpServletRequest req) throws Exception {
        filterAndPutData(Calculator.createCalculator(), result, this.start, this.limit, filter, true, null, dataChecked);
    }

    @Override
    public void filterAndPutData(Calculator calculator, JSONArray result, int start, int limit, String keyword, boolean filterEmpty, Dictionary dictionary, JSONArray dataInValues) throws Exception {
        if(dictionary != null){
            // The dictionary stays locked while its entries are iterated, and the array path is
            // skipped.
            synchronized (dictionary) {

                Iterator<Dictionary.MV> iterator = dictionary.entrys(calculator);
                int validCount = 0;
                HashSet<String> checkedValue = new HashSet<String>();
                // Held in a one-element array so putNotEmptyData can change the counter across
                // calls.
                int[] cur = new int[]{0};
                while (iterator.hasNext()) {
                    Dictionary.MV data = iterator.next();
                    // A limit of 0 means no limit; the check runs before each entry, so with limit
                    // 2 the loop stops as soon as two counted entries have been added.
                    if (limit != 0 && validCount >= limit) {
                        break;
                    }

                    Object value = data.getModel();
                    Object text = data.getView();
                    String v = FieldEditor.toJSONString(value);
                    String t = FieldEditor.toJSONString(text);

                    if (matchFilter(keyword, t, v)) {
                        validCount += putNotEmptyData(result, start, data, checkedValue, value, text, t, cur, filterEmpty);
                    }
                }
            }
            return;
        }
        if(dataInValues != null){
            int validCount = 0;
            int length = dataInValues.length();
            // Same limit rule as above; each matching object is appended unchanged.
            for(int i = 0; i < length && (limit == 0 || validCount < limit); i ++) {
                JSONObject data = dataInValues.getJSONObject(i);
                String v = data.optString("value");
                String t = data.optString("text");
                if (matchFilter(keyword, t, v)) {
                    result.put(data);
                    validCount ++;
                }
            }
        }
    }

    /**
     * A null keyword accepts every option.
     */
    private boolean matchFilter(String keyword, String t, String v){
        return keyword == null || isMatch(t, keyword) || isMatch(v, keyword);
    }
}
