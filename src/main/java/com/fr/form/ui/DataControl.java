package com.fr.form.ui;

/**
 * A widget that holds a value which is submitted with the page.
 */
public interface DataControl {

    /**
     * @return the widget's value, may be null
     */
    WidgetValue getWidgetValue();
}
