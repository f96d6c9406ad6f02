package com.fr.web.core.cmd;

import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.print.PrinterOffsetAction;
import com.fr.web.core.ReportSessionIDInfor;

import java.util.List;

/**
 * Finds the offset a PDF print of a report is moved by: the one saved for the report's
 * template and the print kind "pdf" (by the printer offset service), {0, 0} when none is.
 */
public class PrintOffsetProvider {

    private static final String PDF_SIGN = "pdf";

    /**
     * @param sessionIDInfor the session of the report printed
     * @return the offset, {x, y}
     */
    public float[] getOffset(ReportSessionIDInfor sessionIDInfor) {
        try {
            // Settings are looked up by the template path in column CPTNAME.
            List settings = new PrinterOffsetAction().listByFieldValue("CPTNAME", sessionIDInfor.getBookPath());
            for (Object o : settings) {
                PrinterOffsetAction setting = (PrinterOffsetAction) o;
                if (ComparatorUtils.equals(PDF_SIGN, setting.getI_Sign())) {
                    // Text that is no number throws NumberFormatException, caught below. The
                    // answer is then {0, 0}, and later settings are not tried.
                    return new float[]{Float.parseFloat(setting.getOffset_X()), Float.parseFloat(setting.getOffset_Y())};
                }
            }
        } catch (RuntimeException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
        // Also the answer when no setting is of kind "pdf".
        return new float[]{0, 0};
    }
}
