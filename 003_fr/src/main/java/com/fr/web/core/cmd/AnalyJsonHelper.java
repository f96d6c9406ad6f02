/*
 * Default hooks for analysis JSON output that do nothing, left for subclasses to override.
 */
package com.fr.web.core.cmd;

import com.fr.json.JSONObject;
import com.fr.main.FineBook;
import com.fr.report.cell.CellElement;
import com.fr.report.core.reserve.RelationElem;
import com.fr.script.Calculator;
import com.fr.web.core.ReportSessionIDInfor;

public abstract class AnalyJsonHelper {
    /**
     * Returns null unless overridden, so callers must allow for a missing calculator.
     */
    protected Calculator createCalculator(ReportSessionIDInfor sessionIDInfor) {
        return null;
    }

    /**
     * Writes nothing into jo unless a subclass overrides it.
     */
    protected void fillCellJson(JSONObject jo,
                                Calculator calculator,
                                FineBook currentWB,
                                RelationElem re,
                                CellElement target,
                                Object map) throws Exception {

    }
}
