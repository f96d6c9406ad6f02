// Stand-in for the report engine's fill-in actor.
package com.fr.stable;

import com.fr.json.JSONObject;
import com.fr.main.workbook.PageRWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.cell.CellElement;
import com.fr.report.elementcase.ElementCase;
import com.fr.stable.html.Tag;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.output.adapter.CellHTMLWriterAdapter;
import com.fr.write.cal.WB;
import com.fr.write.web.output.adapter.WriteCellHTMLWriterAdapter;

import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Shows a report for filling in: the result is a fill-in workbook, and the page is a table per
 * sheet whose cells the fill-in cell writer writes, a cell with a widget carrying its config in
 * the attribute "widget".
 */
public class WriteActor extends PageActor {

    public String description() {
        return "write";
    }

    public PageRWorkBook createResultWorkBook() {
        return new WB();
    }

    public void flushHtml(HttpServletRequest req, HttpServletResponse res, Map data, ReportSessionIDInfor sessionIDInfor) throws Exception {
        res.setContentType("text/html;charset=UTF-8");
        PrintWriter writer = res.getWriter();
        writer.print("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>Report</title>" + contextScript(data) + "</head><body>\n");
        ResultWorkBook book = sessionIDInfor.getWorkBook2Show();
        CellHTMLWriterAdapter adapter = new WriteCellHTMLWriterAdapter();
        adapter.setRepository(new ReportRepositoryDeal(req, sessionIDInfor));
        for (int i = 0; i < book.getReportCount(); i++) {
            adapter.setReportIndex(i);
            ElementCase sheet = (ElementCase) book.getReport(i);
            Tag table = new Tag("table").cls("write");
            for (int row = 0; row < sheet.getRowCount(); row++) {
                Tag tr = new Tag("tr");
                for (int column = 0; column < sheet.getColumnCount(); column++) {
                    Tag td = new Tag("td").attr("id", ColumnRow.valueOf(column, row) + "-" + i);
                    CellElement cell = sheet.getCellElement(column, row);
                    if (cell != null) {
                        adapter.updateCell(cell);
                        adapter.writeCellValue(cell, cell.getValue(), td);
                        JSONObject widget = adapter.getCellWidgetJson(cell);
                        if (widget != null) {
                            td.attr("widget", widget.toString());
                        }
                    }
                    tr.sub(td);
                }
                table.sub(tr);
            }
            writer.print(table.toHtml() + "\n");
        }
        writer.print("</body></html>\n");
        writer.flush();
    }
}
