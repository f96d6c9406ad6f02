package com.fr.form.ui;

import com.fr.web.utils.WebUtils;

/**
 * Base of the widgets that edit a value.
 */
public abstract class FieldEditor extends Widget {

    @Override
    public boolean isEditor() {
        // Every field editor edits a value, so subclasses need not say so.
        return true;
    }

    /**
     * @param value a value of the widget's data
     * @return the value as the browser gets it as text: "" for null, a date as
     * "yyyy-MM-dd HH:mm:ss"
     */
    public static String toJSONString(Object value) {
        return String.valueOf(WebUtils.object2JSONable(value));
    }
}
