package com.fr.form.ui;

/**
 * The widget of a form that shows a grid of cells, as the form module gives it.
 */
public interface ElementCaseEditorProvider {
}
