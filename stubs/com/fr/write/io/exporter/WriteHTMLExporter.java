// Stand-in for the report engine's offline fill-in page exporter.
package com.fr.write.io.exporter;

import com.fr.io.exporter.AppExporter;
import com.fr.main.workbook.ResultWorkBook;

import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes the fill-in page for use offline: a zip holding the workbook's HTML page.
 */
public class WriteHTMLExporter extends AppExporter {

    public void export(OutputStream out, ResultWorkBook book) throws Exception {
        ZipOutputStream zip = new ZipOutputStream(out);
        zip.putNextEntry(new ZipEntry("index.html"));
        writeHtml(zip, book, -1);
        zip.closeEntry();
        zip.finish();
        out.flush();
    }
}
