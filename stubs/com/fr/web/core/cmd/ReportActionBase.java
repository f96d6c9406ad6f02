// Stand-in for the report engine's lookup of a report's frozen panes.
package com.fr.web.core.cmd;

import com.fr.report.report.ECReport;
import com.fr.stable.ColumnRow;

/**
 * Base of the cmds that send a report's cells to the browser.
 */
public abstract class ReportActionBase {

    /**
     * @return the cell the report's panes are frozen at; the stand-in's reports have no frozen
     * panes, so null
     */
    protected ColumnRow getFrozenColumnRow(ECReport report) {
        return null;
    }
}
