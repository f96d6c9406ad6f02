// Stand-in for the report engine's kind of Excel export.
package com.fr.io.exporter;

/**
 * How a workbook is exported to Excel: the kind ("simple", "sheet", "ldpage" or paged when
 * null) and whether it is paged.
 */
public class ExcelExportType {

    private final String exportType;
    private final boolean page;

    public ExcelExportType(String exportType, boolean page) {
        this.exportType = exportType;
        this.page = page;
    }

    public String getExportType() {
        return exportType;
    }

    public boolean isPage() {
        return page;
    }
}
