// Stand-in for the report engine's large-data Excel exporter.
package com.fr.io.exporter;

import com.fr.main.workbook.ResultWorkBook;

import java.io.OutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes a large workbook for Excel as a zip holding an Excel file per report.
 */
public class LargeDataPageExcelExporter extends ExcelExporter {

    private final boolean page;

    /**
     * @param page whether the reports are paged
     */
    public LargeDataPageExcelExporter(List paperSettingList, boolean page) {
        super(paperSettingList);
        this.page = page;
    }

    public boolean isPage() {
        return page;
    }

    public void export(OutputStream out, ResultWorkBook book) throws Exception {
        ZipOutputStream zip = new ZipOutputStream(out);
        for (int i = 0; i < book.getReportCount(); i++) {
            zip.putNextEntry(new ZipEntry((i + 1) + "_" + book.getReportName(i) + ".xls"));
            writeHtml(zip, book, i);
            zip.closeEntry();
        }
        zip.finish();
        out.flush();
    }
}
