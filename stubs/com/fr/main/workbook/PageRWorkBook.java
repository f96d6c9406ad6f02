// Stand-in for the report engine's paged result workbook.
package com.fr.main.workbook;

import com.fr.main.impl.WorkBook;
import com.fr.report.report.Report;
import com.fr.report.report.ResultReport;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLWriter;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A result workbook holding the calculated reports put in, with their names.
 */
public class PageRWorkBook implements PageWorkBook {

    private final List<String> names = new ArrayList<String>();
    private final List<ResultReport> reports = new ArrayList<ResultReport>();

    /**
     * Adds a calculated report; a calculated sheet then belongs to this workbook.
     */
    public void addReport(String name, ResultReport report) {
        names.add(name);
        reports.add(report);
        if (report instanceof AbstractResECWorkSheet) {
            ((AbstractResECWorkSheet) report).setBook(this);
        }
    }

    public int getReportCount() {
        return reports.size();
    }

    public String getReportName(int index) {
        return names.get(index);
    }

    public Report getReport(int index) {
        return reports.get(index);
    }

    public ResultReport getResultReport(int index) {
        return reports.get(index);
    }

    /**
     * Writes the calculated workbook as XML in the template's form, its cells holding the
     * calculated values; it reads back as a template.
     */
    public void export(OutputStream out) throws Exception {
        XMLTools.writeOutputStreamXML(new XMLWriter() {
            public void writeXML(XMLPrintWriter writer) {
                WorkBook.writeReports(PageRWorkBook.this, writer);
            }
        }, out);
    }
}
