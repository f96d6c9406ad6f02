// Stand-in for the report engine's HTML writer of editable cells.
package com.fr.web.output.html.chwriter;

import com.fr.base.Style;
import com.fr.form.ui.Widget;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.worksheet.CalculatableReport;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.html.Html;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.utils.WebUtils;

/**
 * Writes a cell of an editable page into its td tag: the cell's text, and the hooks a
 * subclass fills for the cell's widget and attributes. The stand-in writes the value's text,
 * HTML-escaped unless the cell shows as HTML.
 */
public class EditableCellWriter {

    protected Repository repo;
    protected int reportIndex;
    protected ReportSettingsProvider reportSettings;
    protected CalculatableReport sheet;
    protected int cellWidth;
    protected int cellHeight;
    protected Tag resTag = new Tag("td");
    protected CellGUIAttr cellGUIAttr = new CellGUIAttr();

    public EditableCellWriter(Repository repository, int reportIndex, CalculatableReport sheet) {
        this(repository, reportIndex, null, sheet);
    }

    public EditableCellWriter(Repository repository, int reportIndex, ReportSettingsProvider reportSettings, CalculatableReport sheet) {
        this.repo = repository;
        this.reportIndex = reportIndex;
        this.reportSettings = reportSettings;
        this.sheet = sheet;
    }

    /**
     * Gives the writer the cell's GUI settings; the stand-in's cells have none, so the defaults
     * are kept.
     */
    protected void makeSureCellGUIAttrNotEmpty(CellElement cell) {
        if (cellGUIAttr == null) {
            cellGUIAttr = new CellGUIAttr();
        }
    }

    protected boolean isVisible(HtmlWriteCellBox box) {
        return box != null && box.getCell() != null;
    }

    protected Object getDisplayValue(CellElement cell, Object cv) {
        return cv;
    }

    /**
     * @return the widget of the cell; plain cells have none
     */
    protected Widget getWidgetOfCell(CellElement cell) {
        return null;
    }

    /**
     * Adds the cell's attributes to the tag: its id, "column-row-reportIndex".
     */
    protected void processOtherAttributes(HtmlWriteCellBox cellBox, Calculator calculator) {
        CellElement cell = cellBox.getCell();
        resTag.attr("id", ColumnRow.valueOf(cell.getColumn(), cell.getRow()) + "-" + reportIndex);
    }

    /**
     * @return the widget's config with the cell's value, position and sheet
     */
    protected JSONObject widget2ConfigWithJSONStyle(Widget widget, Object cv, ColumnRow columnRow, CellElement cell,
                                                    int reportIndex, String cellExpandAttrExt, Calculator calculator) throws JSONException {
        JSONObject config = widget.createJSONConfig(repo, calculator, null);
        config.put("value", WebUtils.object2JSONable(cv));
        config.put("columnRow", String.valueOf(columnRow));
        config.put("reportIndex", reportIndex);
        if (cellExpandAttrExt != null) {
            config.put("expandAttr", cellExpandAttrExt);
        }
        return config;
    }

    /**
     * @return the cell's value as written: its formatted text, escaped unless shown as HTML
     */
    protected Html getHtmlValue(CellElement cell, Object cv, Tag td, int row) {
        if (cv == null) {
            return null;
        }
        final String text = Style.valueToText(cv, cell.getStyle().getFormat());
        final boolean asHTML = cellGUIAttr.isShowAsHTML();
        return new Html() {
            public String toHtml() {
                return asHTML ? text : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            }
        };
    }

    protected void displayNormalText(CellElement cell, Object cv, Tag td, int row) {
        Html value = getHtmlValue(cell, cv, td, row);
        if (value != null && td != null) {
            td.sub(value);
        }
    }

    /**
     * Writes the value of the cell, as it is displayed, into the tag.
     */
    protected void dealContent(CellElement cell, Tag tag, Object cellValue) {
        displayNormalText(cell, getDisplayValue(cell, cellValue), tag, cell.getRow());
    }

    /**
     * @return the cell's value before it is formatted
     */
    protected Object calculateRawValue(CellElement cell) {
        return cell.getValue();
    }

    /**
     * How a cell is shown; the stand-in's cells show their values as plain text.
     */
    public static class CellGUIAttr {

        /**
         * @return whether the value's preview is shown instead of the value
         */
        public boolean isPreviewContent() {
            return false;
        }

        /**
         * @return whether the text is written as HTML
         */
        public boolean isShowAsHTML() {
            return false;
        }
    }
}
