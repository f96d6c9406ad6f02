// Stand-in for the report engine's page-per-sheet Excel exporter.
package com.fr.io.exporter;

import java.util.List;

/**
 * Writes the workbook for Excel with a sheet per page; the stand-in writes it as the plain
 * Excel exporter does.
 */
public class PageToSheetExcelExporter extends ExcelExporter {

    public PageToSheetExcelExporter(List paperSettingList) {
        super(paperSettingList);
    }
}
