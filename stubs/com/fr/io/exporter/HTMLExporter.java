// Stand-in for the report engine's HTML exporter.
package com.fr.io.exporter;

import com.fr.main.workbook.ResultWorkBook;

import java.io.OutputStream;

/**
 * Writes the workbook as an HTML page with a table of cells per report.
 */
public class HTMLExporter extends AppExporter {

    public void export(OutputStream out, ResultWorkBook book) throws Exception {
        writeHtml(out, book, -1);
    }
}
