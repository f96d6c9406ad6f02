// Stand-in for the report engine's cell of a fill-in report.
package com.fr.report.cell;

import com.fr.base.present.Present;

/**
 * A cell of a fill-in report: besides its value and widget it may hold the present that shows
 * it and the value shown, and it may be marked deleted.
 */
public class WriteCellElement extends CellElement {

    private Present present;
    private Object showValue;
    private boolean del;

    public WriteCellElement(int column, int row, int columnSpan, int rowSpan, Object value) {
        super(column, row, columnSpan, rowSpan, value);
    }

    public Present getPresent() {
        return present;
    }

    public void setPresent(Present present) {
        this.present = present;
    }

    public Object getShowValue() {
        return showValue;
    }

    public void setShowValue(Object showValue) {
        this.showValue = showValue;
    }

    /**
     * @return whether the row of the cell was deleted in the page
     */
    public boolean isDel() {
        return del;
    }

    public void setDel(boolean del) {
        this.del = del;
    }
}
