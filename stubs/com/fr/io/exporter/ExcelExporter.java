// Stand-in for the report engine's Excel exporter.
package com.fr.io.exporter;

import com.fr.main.workbook.ResultWorkBook;

import java.io.OutputStream;
import java.util.List;

/**
 * Writes the workbook as an HTML table per report, which Excel opens. It keeps the paper
 * settings and the Excel version it is given.
 */
public class ExcelExporter extends AppExporter {

    private final List paperSettingList;
    private boolean excel2003;

    public ExcelExporter() {
        this(null);
    }

    /**
     * @param paperSettingList the paper setting of each report, may be null
     */
    public ExcelExporter(List paperSettingList) {
        this.paperSettingList = paperSettingList;
    }

    public List getPaperSettingList() {
        return paperSettingList;
    }

    public boolean isExcel2003() {
        return excel2003;
    }

    public void setExcel2003(boolean excel2003) {
        this.excel2003 = excel2003;
    }

    /**
     * Ignores paper settings and version; the engine writes real Excel files.
     */
    public void export(OutputStream out, ResultWorkBook book) throws Exception {
        writeHtml(out, book, -1);
    }
}
