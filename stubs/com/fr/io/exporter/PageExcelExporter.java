// Stand-in for the report engine's paged Excel exporter.
package com.fr.io.exporter;

import java.util.List;

/**
 * Writes the workbook for Excel page by page; the stand-in writes it as the plain Excel
 * exporter does.
 */
public class PageExcelExporter extends ExcelExporter {

    public PageExcelExporter(List paperSettingList) {
        super(paperSettingList);
    }
}
