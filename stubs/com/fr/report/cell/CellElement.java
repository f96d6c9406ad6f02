// Stand-in for the report engine's cell.
package com.fr.report.cell;

import com.fr.base.Style;
import com.fr.form.ui.Widget;

/**
 * A cell of a report: its column and row, how many columns and rows it spans, its value, its
 * style and its widget.
 */
public class CellElement {

    private final int column;
    private final int row;
    private final int columnSpan;
    private final int rowSpan;
    private Object value;
    private Style style = new Style();
    private Widget widget;

    public CellElement(int column, int row, Object value) {
        this(column, row, 1, 1, value);
    }

    /**
     * @param columnSpan columns spanned, at least 1
     * @param rowSpan    rows spanned, at least 1
     */
    public CellElement(int column, int row, int columnSpan, int rowSpan, Object value) {
        this.column = column;
        this.row = row;
        this.columnSpan = Math.max(1, columnSpan);
        this.rowSpan = Math.max(1, rowSpan);
        this.value = value;
    }

    public int getColumn() {
        return column;
    }

    public int getRow() {
        return row;
    }

    public int getColumnSpan() {
        return columnSpan;
    }

    public int getRowSpan() {
        return rowSpan;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Style getStyle() {
        return style;
    }

    /**
     * @param style the style, null for the default style
     */
    public void setStyle(Style style) {
        this.style = style == null ? new Style() : style;
    }

    /**
     * @return the widget that edits or acts in the cell, or null
     */
    public Widget getWidget() {
        return widget;
    }

    public void setWidget(Widget widget) {
        this.widget = widget;
    }

    /**
     * @return true: every cell a report holds exists
     */
    public boolean isExist() {
        return true;
    }

    /**
     * @return the cell's hyperlinks; the stand-in's cells have none
     */
    public Object getNameHyperlinkGroup() {
        return null;
    }

    @Override
    public String toString() {
        return "Cell[" + column + "," + row + "]=" + value;
    }
}
