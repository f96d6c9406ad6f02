// Stand-in for the report engine's exporter.
package com.fr.io.exporter;

import com.fr.base.Utils;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.cell.CellElement;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.Report;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Writes a result workbook in a file format. The stand-in's exporters write the cells' values
 * in the plainest form of their format.
 */
public abstract class AppExporter {

    /**
     * Writes the workbook to the stream, leaving the stream open.
     */
    public abstract void export(OutputStream out, ResultWorkBook book) throws Exception;

    /**
     * @return the text of each cell of a report of cells by row and column, "" where no cell
     * starts; no rows for other reports
     */
    protected static String[][] cellTexts(Report report) {
        if (!(report instanceof ElementCase)) {
            return new String[0][0];
        }
        ElementCase elementCase = (ElementCase) report;
        String[][] texts = new String[elementCase.getRowCount()][elementCase.getColumnCount()];
        for (String[] row : texts) {
            Arrays.fill(row, "");
        }
        Iterator<CellElement> it = elementCase.cellIterator();
        while (it.hasNext()) {
            CellElement cell = it.next();
            texts[cell.getRow()][cell.getColumn()] = Utils.objectToString(cell.getValue());
        }
        return texts;
    }

    /**
     * @return the workbook as lines of text: for each report its name in brackets when there is
     * more than one, then its rows with the cells joined by the separator, reports parted by an
     * empty line
     */
    protected static List<String> textLines(ResultWorkBook book, String separator) {
        List<String> lines = new ArrayList<String>();
        for (int i = 0; i < book.getReportCount(); i++) {
            if (i > 0) {
                lines.add("");
            }
            if (book.getReportCount() > 1) {
                lines.add("[" + book.getReportName(i) + "]");
            }
            for (String[] row : cellTexts(book.getReport(i))) {
                lines.add(String.join(separator, row));
            }
        }
        return lines;
    }

    /**
     * Writes an HTML page with a table per report: all reports, or only the one at the index.
     *
     * @param index the report's index, -1 for all
     */
    protected static void writeHtml(OutputStream out, ResultWorkBook book, int index) throws Exception {
        writeHtml(out, book, index, "");
    }

    /**
     * As {@link #writeHtml(OutputStream, ResultWorkBook, int)}, with more HTML in the page's head.
     */
    protected static void writeHtml(OutputStream out, ResultWorkBook book, int index, String head) throws Exception {
        Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
        writer.write("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>Report</title>" + head + "</head><body>\n");
        for (int i = 0; i < book.getReportCount(); i++) {
            if (index >= 0 && i != index) {
                continue;
            }
            writer.write("<h2>" + escapeHtml(book.getReportName(i)) + "</h2>\n<table border=\"1\">\n");
            for (String[] row : cellTexts(book.getReport(i))) {
                writer.write("<tr>");
                for (String text : row) {
                    writer.write("<td>" + escapeHtml(text) + "</td>");
                }
                writer.write("</tr>\n");
            }
            writer.write("</table>\n");
        }
        writer.write("</body></html>\n");
        writer.flush();
    }

    /**
     * @return the text with &amp;, &lt;, &gt; and &quot; escaped
     */
    protected static String escapeHtml(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
