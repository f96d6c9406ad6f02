package com.fr.form;

/**
 * A grid of cells placed in a form, as the form module gives it.
 */
public interface FormElementCaseProvider {
}
