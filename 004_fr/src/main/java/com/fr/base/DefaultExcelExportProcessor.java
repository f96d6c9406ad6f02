/*
 * Decides whether Excel export uses XLSX: only when the Java major version is at least 5 and the
 * POI XSSFWorkbook class can be loaded.
 */
package com.fr.base;

import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.fun.impl.AbstractExcelExportProcessor;

public class DefaultExcelExportProcessor extends AbstractExcelExportProcessor {

    private static final String POI_2007_CLASS = "org.apache.poi.xssf.usermodel.XSSFWorkbook";

    private static final int JDK_5 = 5;

    @Override
    public boolean isExportAsXLSX() {
        if (StableUtils.getMajorJavaVersion() < JDK_5) {
            return false;
        }
        try {
            // The load is only a probe, and the returned class is discarded.
            GeneralUtils.classForName(POI_2007_CLASS);
        } catch (ClassNotFoundException ex) {
            return false;

        } catch (Exception ex) {

            // Any other failure while loading is logged and treated as XLSX being unavailable.
            FRLogger.getLogger().error(ex.getMessage());
            return false;
        }

        return true;
    }
}
