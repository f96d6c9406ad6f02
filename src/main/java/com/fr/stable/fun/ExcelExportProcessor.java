package com.fr.stable.fun;

/**
 * Extension point that decides how reports are exported to Excel.
 */
public interface ExcelExportProcessor {

    /**
     * @return whether Excel export writes the XLSX (2007) format
     */
    boolean isExportAsXLSX();
}
