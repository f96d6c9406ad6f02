// Stand-in for the report engine's Word exporter.
package com.fr.io.exporter;

import com.fr.main.workbook.ResultWorkBook;

import java.io.OutputStream;

/**
 * Writes the workbook as an HTML document with a table per report, which Word opens.
 */
public class WordExporter extends AppExporter {

    public void export(OutputStream out, ResultWorkBook book) throws Exception {
        writeHtml(out, book, -1);
    }
}
