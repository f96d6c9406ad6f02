// Stand-in for the report engine's text exporter.
package com.fr.io.exporter;

import com.fr.main.workbook.ResultWorkBook;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes the cells as UTF-8 text, a line per row, the cells parted by tabs.
 */
public class TextExporter extends AppExporter {

    public void export(OutputStream out, ResultWorkBook book) throws Exception {
        for (String line : textLines(book, "\t")) {
            out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        }
        out.flush();
    }
}
