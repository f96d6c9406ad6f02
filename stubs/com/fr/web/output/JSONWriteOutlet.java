// Stand-in for the report engine's JSON output of a report's cells.
package com.fr.web.output;

import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.cell.CellElement;
import com.fr.stable.ColumnRow;
import com.fr.stable.web.Repository;
import com.fr.web.core.reportcase.AbstractWebReportCase;
import com.fr.web.utils.WebUtils;

import java.util.Iterator;

/**
 * Writes the cells of a report case as JSON, for clients that draw the report themselves:
 * {"cells": [{col, row, colspan, rowspan, value}], "frozen": "B2"} ("frozen" only when set).
 */
public class JSONWriteOutlet {

    private final AbstractWebReportCase reportCase;
    private final ColumnRow frozenColumnRow;

    /**
     * The stand-in writes no sizes or styles, so it needs neither the request nor the settings.
     */
    public JSONWriteOutlet(AbstractWebReportCase reportCase, Repository repository, ColumnRow frozenColumnRow,
                           ReportSettingsProvider reportSettings) {
        this.reportCase = reportCase;
        this.frozenColumnRow = frozenColumnRow;
    }

    /**
     * @return the JSON of the cells
     * @throws JSONException when a value can't be put
     */
    public JSONObject out() throws JSONException {
        JSONArray cells = new JSONArray();
        for (Iterator it = reportCase.cellIterator(); it.hasNext(); ) {
            CellElement cell = (CellElement) it.next();
            cells.put(new JSONObject().put("col", cell.getColumn()).put("row", cell.getRow())
                    .put("colspan", cell.getColumnSpan()).put("rowspan", cell.getRowSpan())
                    .put("value", WebUtils.object2JSONable(cell.getValue())));
        }
        JSONObject jo = new JSONObject().put("cells", cells);
        if (frozenColumnRow != null && ColumnRow.validate(frozenColumnRow)) {
            jo.put("frozen", frozenColumnRow.toString());
        }
        return jo;
    }
}
