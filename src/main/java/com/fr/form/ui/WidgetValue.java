package com.fr.form.ui;

import com.fr.base.Formula;
import com.fr.general.FRLogger;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.web.utils.WebUtils;

/**
 * The value of a data widget: a plain value or a formula computed when the page is made.
 */
public class WidgetValue {

    private final Object value;

    /**
     * @param value a plain value or a Formula
     */
    public WidgetValue(Object value) {
        this.value = value;
    }

    /**
     * Puts the value, a formula computed, into the widget's config as "value".
     *
     * @param jo  the widget's config
     * @param cal the calculator of the page
     * @throws JSONException when the value can't be put
     */
    public void createJSONConfig(JSONObject jo, Calculator cal) throws JSONException {
        Object v = value;
        // Only a Formula is computed; any other value is sent as it is.
        if (v instanceof Formula) {
            try {
                v = cal.evalValue((Formula) v);
            } catch (UtilEvalError e) {
                FRLogger.getLogger().error(e.getMessage(), e);
                // A formula that fails to compute puts a null value in the config instead of
                // stopping the page; the error is logged.
                v = null;
            }
        }
        jo.put("value", WebUtils.object2JSONable(v));
    }

    /**
     * @param text a text, computed as a formula when it starts with "="
     * @param cp   the calculator, may be null (then the text is kept)
     * @return the text or the formula's value
     */
    public static Object text2Config(String text, CalculatorProvider cp) {
        if (text == null || cp == null || !text.startsWith("=")) {
            return text;
        }
        try {
            // The leading "=" is cut off before computing, so "=1+2" is computed as "1+2".
            return cp.evalValue(text.substring(1));
        } catch (UtilEvalError e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            // On failure the text is kept as typed, "=" included.
            return text;
        }
    }
}
