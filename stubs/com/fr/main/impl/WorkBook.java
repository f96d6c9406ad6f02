// Stand-in for the report engine's template workbook.
package com.fr.main.impl;

import com.fr.general.GeneralUtils;
import com.fr.main.FineBook;
import com.fr.main.TemplateWorkBook;
import com.fr.main.parameter.ReportParameterAttr;
import com.fr.main.workbook.PageRWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.Report;
import com.fr.report.report.TemplateReport;
import com.fr.report.stable.fun.Actor;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.fun.ReportFitAttrProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.attr.ReportWebAttr;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A template workbook holding named sheets. Its XML is a {@code WorkBook} element with one
 * {@code Report} element (attribute {@code name}, and {@code class} for a sheet other than one of
 * cells) per sheet, holding the sheet's cells, and the
 * template's web settings as a {@code ReportWebAttr} element.
 */
public class WorkBook implements TemplateWorkBook, XMLReadable, XMLWriter {

    private final List<String> names = new ArrayList<String>();
    private final List<TemplateReport> reports = new ArrayList<TemplateReport>();
    private ReportParameterAttr reportParameterAttr;
    private ReportFitAttrProvider fitAttr;
    private ReportWebAttr reportWebAttr;

    /**
     * Adds a sheet; the sheet then belongs to this workbook.
     */
    public void addReport(String name, TemplateReport report) {
        names.add(name);
        reports.add(report);
        report.setTemplateWorkBook(this);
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

    /**
     * Calculates each sheet into the actor's kind of result workbook, under the same names. A
     * sheet of cells is put in the result before it is calculated, so its formulas see the
     * sheets calculated before it.
     */
    public ResultWorkBook execute(Map<String, Object> parameters, Actor actor) {
        Map<String, Object> values = parameters == null ? new HashMap<String, Object>() : parameters;
        PageRWorkBook result = actor.createResultWorkBook();
        for (int i = 0; i < reports.size(); i++) {
            if (reports.get(i) instanceof WorkSheet) {
                AbstractResECWorkSheet sheet = actor.createResultReport();
                result.addReport(names.get(i), sheet);
                sheet.calculate((WorkSheet) reports.get(i), values);
            } else {
                result.addReport(names.get(i), reports.get(i).execute(values, actor));
            }
        }
        return result;
    }

    public ReportParameterAttr getReportParameterAttr() {
        return reportParameterAttr;
    }

    public void setReportParameterAttr(ReportParameterAttr reportParameterAttr) {
        this.reportParameterAttr = reportParameterAttr;
    }

    public ReportFitAttrProvider getFitAttr() {
        return fitAttr;
    }

    public void setFitAttr(ReportFitAttrProvider fitAttr) {
        this.fitAttr = fitAttr;
    }

    public ReportWebAttr getReportWebAttr() {
        return reportWebAttr;
    }

    public void setReportWebAttr(ReportWebAttr reportWebAttr) {
        this.reportWebAttr = reportWebAttr;
    }

    /**
     * Reads the template's XML into this workbook, adding its sheets.
     */
    public void readStream(InputStream in) throws Exception {
        XMLTools.readInputStreamXML(this, in);
    }

    public void export(OutputStream out) throws Exception {
        XMLTools.writeOutputStreamXML(this, out);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Report".equals(reader.getTagName())) {
            String name = reader.getAttrAsString("name", "sheet" + (reports.size() + 1));
            TemplateReport sheet = newReport(reader.getAttrAsString("class", null));
            if (sheet instanceof XMLReadable) {
                reader.readXMLObject((XMLReadable) sheet);
            }
            addReport(name, sheet);
        } else if (reader.isChildNode() && "ReportWebAttr".equals(reader.getTagName())) {
            reportWebAttr = reader.readXMLObject(new ReportWebAttr());
        }
    }

    /**
     * @return a sheet of cells, or of the class named; the class's refusal to be made is thrown
     * as it is
     */
    private static TemplateReport newReport(String className) {
        if (className == null) {
            return new WorkSheet();
        }
        try {
            return (TemplateReport) GeneralUtils.classForName(className).getDeclaredConstructor().newInstance();
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
        } catch (Exception e) {
            throw new RuntimeException("Can't make the report " + className, e);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("WorkBook");
        if (reportWebAttr != null) {
            writer.startTAG("ReportWebAttr");
            reportWebAttr.writeXML(writer);
            writer.end();
        }
        writeReportElements(this, writer);
        writer.end();
    }

    /**
     * Writes a workbook's sheets of cells in the template's XML form.
     */
    public static void writeReports(FineBook book, XMLPrintWriter writer) {
        writer.startTAG("WorkBook");
        writeReportElements(book, writer);
        writer.end();
    }

    private static void writeReportElements(FineBook book, XMLPrintWriter writer) {
        for (int i = 0; i < book.getReportCount(); i++) {
            writer.startTAG("Report").attr("name", book.getReportName(i));
            Report report = book.getReport(i);
            if (report instanceof ElementCase) {
                ((ElementCase) report).writeXML(writer);
            }
            writer.end();
        }
    }

    @Override
    public String toString() {
        return "WorkBook" + names;
    }
}
