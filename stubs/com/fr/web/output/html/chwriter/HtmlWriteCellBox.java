// Stand-in for the report engine's cell placed on an HTML page.
package com.fr.web.output.html.chwriter;

import com.fr.report.cell.CellElement;
import com.fr.stable.ColumnRow;

/**
 * A cell as the HTML page places it, with the ids of the positions it shows at.
 */
public class HtmlWriteCellBox {

    private final CellElement cell;
    private final ColumnRow[] htmlID;

    /**
     * @param cell   the cell
     * @param htmlID the positions the cell shows at, may be null
     */
    public HtmlWriteCellBox(CellElement cell, ColumnRow[] htmlID) {
        this.cell = cell;
        this.htmlID = htmlID;
    }

    public CellElement getCell() {
        return cell;
    }

    /**
     * @return the positions the cell shows at, may be null
     */
    public ColumnRow[] getHtmlID() {
        return htmlID;
    }
}
