/*
 * Adapts WriteCellWriter to CellHTMLWriterAdapter so that single cells can be written without a
 * full report render. It is built with no repository, no settings, no sheet and report index 0,
 * and callers supply the cell size, repository and report index through setters before writing.
 * getCellWidgetJson computes a cell's raw value and turns its widget into a JSON config,
 * unwrapping PageExportCellElement to reach the inner cell.
 */
package com.fr.write.web.output.adapter;

import com.fr.form.ui.Widget;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.cell.cellattr.PageExportCellElement;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.output.adapter.CellHTMLWriterAdapter;
import com.fr.write.web.chwriter.WriteCellWriter;

import java.awt.Dimension;

public class WriteCellHTMLWriterAdapter extends WriteCellWriter implements com.fr.web.output.adapter.CellHTMLWriterAdapter {


    public WriteCellHTMLWriterAdapter() {
        // The null repository, settings and sheet are filled in later only through setRepository
        // and setReportIndex; settings and sheet have no setter here.
        super(null, 0, null, null);
    }


    @Override
    public void setCellDimension(Dimension dimension) {
        // These fields feed the widgetWidth and widgetHeight calculations inherited from
        // WriteCellWriter.
        this.cellWidth = dimension.width;
        this.cellHeight = dimension.height;

    }

    @Override
    public void updateCell(CellElement cellElement) {
        super.makeSureCellGUIAttrNotEmpty(cellElement);
    }

    @Override
    public boolean showUseHeavy(CellElement cellElement) {
        // Always false, whatever cell is passed.
        return false;
    }

    @Override
    public void writeCellValue(CellElement cellElement, Object cellValue, Tag tag) {
        this.dealContent(cellElement, tag, cellValue);
    }

    @Override
    public void setRepository(Repository sessionIDInfor) {
        this.repo = sessionIDInfor;
    }

    @Override
    public void setReportIndex(int reportIndex) {
        this.reportIndex = reportIndex;
    }

    @Override
    public JSONObject getCellWidgetJson(CellElement cellElement) throws JSONException {
        // A new Calculator is created on every call.
        Calculator calculator = Calculator.createCalculator();


        Object value = calculateRawValue(cellElement);
        ColumnRow columnRow = ColumnRow.valueOf(cellElement.getColumn(),cellElement.getRow());
        // No expand-attribute extension is passed to the config builder.
        String cellExpandAttrExt = null;
        Widget widget = getCellWidget(cellElement) ;
        // A cell without a widget yields null, not an empty JSON object.
        if (widget == null) {
            return null;
        }

        JSONObject config = widget2ConfigWithJSONStyle(widget, value, columnRow,cellElement,
                this.reportIndex, cellExpandAttrExt, calculator);


        return config;
    }

    private Widget getCellWidget(CellElement cellElement) {
        Widget widget = null;
        if (cellElement instanceof WriteCellElement) {
            widget = ((WriteCellElement) cellElement).getWidget();
        } else if (cellElement instanceof PageExportCellElement) {
            // Recurses into the wrapped cell, so nested PageExportCellElements are unwrapped until
            // a WriteCellElement or another type is reached; any other type gives null.
            widget = getCellWidget(((PageExportCellElement) cellElement).getCell());
        }
        return widget;
    }

}
