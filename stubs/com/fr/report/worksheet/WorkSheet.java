// Stand-in for the report engine's template sheet.
package com.fr.report.worksheet;

import com.fr.main.FineBook;
import com.fr.main.TemplateWorkBook;
import com.fr.privilege.finegrain.WorkSheetPrivilegeControl;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.ECReport;
import com.fr.report.report.ResultReport;
import com.fr.report.report.TemplateReport;
import com.fr.report.stable.fun.Actor;
import com.fr.report.write.ReportWriteAttr;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.xml.XMLableReader;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

/**
 * A template sheet: one grid of cells whose values may be formulas, and its fill-in settings.
 */
public class WorkSheet extends ElementCase implements TemplateReport, ECReport {

    private TemplateWorkBook book;
    private WorkSheetPrivilegeControl workSheetPrivilegeControl;
    private ReportWriteAttr reportWriteAttr;

    public FineBook getBook() {
        return book;
    }

    public TemplateWorkBook getTemplateWorkBook() {
        return book;
    }

    public void setTemplateWorkBook(TemplateWorkBook book) {
        this.book = book;
    }

    public Iterator iteratorOfElementCase() {
        return Collections.singletonList(this).iterator();
    }

    /**
     * Calculates the sheet into the actor's kind of result sheet.
     */
    public ResultReport execute(Map<String, Object> parameters, Actor actor) {
        AbstractResECWorkSheet result = actor.createResultReport();
        result.calculate(this, parameters);
        return result;
    }

    /**
     * @return the sheet's fill-in settings, null when the template gives none
     */
    public ReportWriteAttr getReportWriteAttr() {
        return reportWriteAttr;
    }

    /**
     * Reads the cells, and the fill-in settings from a {@code ReportWriteAttr} child element,
     * made as the write module registers them.
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "ReportWriteAttr".equals(reader.getTagName())) {
            reportWriteAttr = (ReportWriteAttr) reader.readXMLObject(StableFactory.createXmlObject("ReportWriteAttr"));
        }
    }

    public WorkSheetPrivilegeControl getWorkSheetPrivilegeControl() {
        return workSheetPrivilegeControl;
    }

    public void setWorkSheetPrivilegeControl(WorkSheetPrivilegeControl control) {
        this.workSheetPrivilegeControl = control;
    }
}
