// Stand-in for the report engine's export job.
package com.fr.io.collection;

import com.fr.general.DeclareRecordType;
import com.fr.io.exporter.AppExporter;
import com.fr.web.core.ReportSessionIDInfor;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * One export: the exporter chosen and the kind of record it is logged as.
 */
public class ExportCollection {

    private AppExporter exporter;
    private DeclareRecordType recordType;

    private ExportCollection() {
    }

    public static ExportCollection create() {
        return new ExportCollection();
    }

    public AppExporter getExporter() {
        return exporter;
    }

    public void setExporter(AppExporter exporter) {
        this.exporter = exporter;
    }

    public DeclareRecordType getRecordType() {
        return recordType;
    }

    public void setRecordType(DeclareRecordType recordType) {
        this.recordType = recordType;
    }

    /**
     * Writes the session's result workbook to the response with the exporter; without an
     * exporter nothing is written.
     */
    public void doExport(HttpServletRequest req, HttpServletResponse res, ReportSessionIDInfor sessionIDInfor, String format) throws Exception {
        if (exporter == null) {
            return;
        }
        OutputStream out = res.getOutputStream();
        exporter.export(out, sessionIDInfor.getWorkBook2Show());
        out.flush();
    }
}
