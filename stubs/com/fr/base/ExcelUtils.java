// Stand-in for the report engine's Excel helpers.
package com.fr.base;

import com.fr.plugin.ExtraClassManager;

/**
 * Helpers for Excel files.
 */
public class ExcelUtils {

    private ExcelUtils() {
    }

    /**
     * @return whether Excel files are written as xlsx, as the Excel export processor says
     */
    public static boolean checkPOIJarExist() {
        return ExtraClassManager.getInstance().getExcelExportProcessor().isExportAsXLSX();
    }
}
