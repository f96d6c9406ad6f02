// Stand-in for the report engine's bridge between its HTML output and a cell writer.
package com.fr.web.output.adapter;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.cell.CellElement;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;

import java.awt.Dimension;

/**
 * What the HTML output asks of a cell writer: it is given the request, the sheet and the cell
 * size, then writes each cell's value into its tag and gives the cell's widget config.
 */
public interface CellHTMLWriterAdapter {

    void setRepository(Repository repository);

    void setReportIndex(int reportIndex);

    void setCellDimension(Dimension dimension);

    /**
     * Readies the writer for a cell before it is written.
     */
    void updateCell(CellElement cellElement);

    /**
     * @return whether the cell is written in the heavy (full) way
     */
    boolean showUseHeavy(CellElement cellElement);

    void writeCellValue(CellElement cellElement, Object cellValue, Tag tag);

    /**
     * @return the config of the cell's widget, null when it has none
     */
    JSONObject getCellWidgetJson(CellElement cellElement) throws JSONException;
}
