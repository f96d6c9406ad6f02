package com.fr.form.ui;

import com.fr.json.JSONArray;
import com.fr.script.Calculator;

import javax.servlet.http.HttpServletRequest;

/**
 * The data of a combo box with check boxes: the options, each {text, value}, that
 * getJSONData gives, filtered by the typed keyword.
 */
public abstract class ComboCheckBoxDataFilter extends ComboBoxDataFilter {

    /**
     * @return the options, each a JSON object {text, value}
     */
    public abstract JSONArray getJSONData();

    @Override
    public void filterAndPut(JSONArray result, JSONArray dataChecked, HttpServletRequest req) throws Exception {
        // A fresh calculator is made on each call, and the paging window is this filter's own
        // start and limit.
        filterAndPutData(Calculator.createCalculator(), result, this.start, this.limit, filter, true, null, getJSONData());
    }
}
