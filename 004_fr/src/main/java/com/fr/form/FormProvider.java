/*
 * Gives access to a form's widgets and element cases by name, and to the default values of its
 * widgets.
 */
package com.fr.form;

import com.fr.form.ui.ElementCaseEditorProvider;
import com.fr.form.ui.Widget;

import java.util.Map;

/**
 * Form provider
 */
public interface FormProvider {

    public Widget getWidgetByName(String name);

    public ElementCaseEditorProvider[] getElementCases();

    public FormElementCaseProvider getElementCaseByName(String name);

    public Map<String, Object> getWidgetDefaultValueMap();
}
