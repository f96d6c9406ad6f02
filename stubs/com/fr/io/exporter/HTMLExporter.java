// Stand-in for the report engine's HTML exporter.
package com.fr.io.exporter;

import com.fr.main.workbook.ResultWorkBook;

import java.io.OutputStream;

/**
 * Writes the workbook as an HTML page with a table of cells per report.
 */
public class HTMLExporter extends AppExporter {

    private final String head;

    public HTMLExporter() {
        this("");
    }

    /**
     * @param head more HTML for the page's head, such as a script with the page's context
     */
    public HTMLExporter(String head) {
        this.head = head;
    }

    public void export(OutputStream out, ResultWorkBook book) throws Exception {
        writeHtml(out, book, -1, head);
    }
}
