package com.fr.stable.fun;

/**
 * Extension point for a plugin class that gives cell values for Excel export; loaded from the ExcelExportCellValueProvider tag of extra.xml.
 */
public interface ExcelExportCellValueProvider {
}
