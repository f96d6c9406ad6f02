// Stand-in for the report engine's CSV exporter.
package com.fr.io.exporter;

import com.fr.main.workbook.ResultWorkBook;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes the cells as UTF-8 comma-separated values, a record per row; a value holding a comma,
 * a quote or a line break is quoted. Reports follow each other, parted by an empty line.
 */
public class CSVExporter extends AppExporter {

    public void export(OutputStream out, ResultWorkBook book) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < book.getReportCount(); i++) {
            if (i > 0) {
                sb.append("\r\n");
            }
            for (String[] row : cellTexts(book.getReport(i))) {
                for (int c = 0; c < row.length; c++) {
                    if (c > 0) {
                        sb.append(',');
                    }
                    sb.append(quote(row[c]));
                }
                sb.append("\r\n");
            }
        }
        out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    private static String quote(String text) {
        if (text.indexOf(',') < 0 && text.indexOf('"') < 0 && text.indexOf('\n') < 0 && text.indexOf('\r') < 0) {
            return text;
        }
        return '"' + text.replace("\"", "\"\"") + '"';
    }
}
