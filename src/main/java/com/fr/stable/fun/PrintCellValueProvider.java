package com.fr.stable.fun;

/**
 * Extension point for a plugin class that gives cell values for printing; loaded from the PrintCellValueProvider tag of extra.xml.
 */
public interface PrintCellValueProvider {
}
