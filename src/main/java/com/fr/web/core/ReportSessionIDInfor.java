package com.fr.web.core;

import com.fr.data.TableDataSource;
import com.fr.main.FineBook;
import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.report.ResultReport;
import com.fr.report.stable.fun.Actor;
import com.fr.stable.ActorFactory;

import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

/**
 * The session of one opened report: its template, the actor that runs it (page, write...) and
 * the result shown, made once on first need.
 */
public class ReportSessionIDInfor extends SessionIDInfor {

    private final TemplateWorkBook contextBook;
    private final Actor actor;
    /**
     * Volatile so the double-checked lock in getWorkBook2Show hands the finished result safely to
     * other threads.
     */
    private volatile ResultWorkBook workBook2Show;

    /**
     * @param req          the request that opens the report; its "op" picks the actor
     * @param bookPath     the reportlet path
     * @param parameterMap the parameters the report runs with
     * @param contextBook  the report's template
     */
    public ReportSessionIDInfor(HttpServletRequest req, String bookPath, Map parameterMap, TemplateWorkBook contextBook) {
        super(bookPath, parameterMap);
        this.contextBook = contextBook;
        // The actor is fixed from the request that opens the session, not from later requests.
        this.actor = ActorFactory.getActor(req);
    }

    /**
     * @return the actor that runs and shows the report
     */
    public Actor getActor() {
        return actor;
    }

    /**
     * @return the template of the session
     */
    public TemplateWorkBook getContextBook() {
        return contextBook;
    }

    /**
     * @return the template the report was defined by
     */
    public TemplateWorkBook getWorkBookDefine() {
        return contextBook;
    }

    /**
     * Runs the template with the session's parameters the first time it is asked for.
     *
     * @return the result shown
     */
    public ResultWorkBook getWorkBook2Show() {
        // Read once into a local, so the common path costs a single volatile read.
        ResultWorkBook result = workBook2Show;
        if (result == null) {
            synchronized (this) {
                // Checked again under the lock, so two first callers don't both run the template.
                if (workBook2Show == null) {
                    // The status is OPERATE while the template runs and COMPLETE afterwards, even
                    // if execution throws. After a throw, workBook2Show stays null and the next
                    // call runs the template again.
                    setStatus(Status.OPERATE);
                    try {
                        workBook2Show = (ResultWorkBook) contextBook.execute(getParameterMap4Execute(), actor);
                    } finally {
                        setStatus(Status.COMPLETE);
                    }
                }
                result = workBook2Show;
            }
        }
        return result;
    }

    /**
     * @param index the sheet index
     * @return the sheet shown at that index
     */
    public ResultReport getReport2Show(int index) {
        // This runs the template first if it hasn't run yet.
        return getWorkBook2Show().getResultReport(index);
    }

    /**
     * @return the number of sheets shown
     */
    public int getReportCount() {
        return getWorkBook2Show().getReportCount();
    }

    /**
     * @param index the sheet index
     * @return the sheet's name in the template, null when the template names none
     */
    public String getReportName(int index) {
        Object book = contextBook;
        // Only a FineBook template has sheet names; any other gives null.
        return book instanceof FineBook ? ((FineBook) book).getReportName(index) : null;
    }

    /**
     * @return the parameters sorted by name, so that records of the same call compare equal
     */
    public Map<String, Object> getParameterMap4Execute4Consisent() {
        // The parameter map's monitor is held while copying, so writers that lock the same map
        // can't change it mid-copy.
        synchronized (getParameterMap4Execute()) {
            // TreeMap orders by key, e.g. {b=1, a=2} becomes {a=2, b=1}. A null key would throw
            // here.
            return new TreeMap<String, Object>(getParameterMap4Execute());
        }
    }

    /**
     * @param offset the print offset, {left, top}, kept as the "offset" attribute
     */
    public void setoffset(float[] offset) {
        setAttribute("offset", offset);
    }

    @Override
    public TableDataSource getTableDataSource() {
        Object book = contextBook;
        // Null when the template is not itself a TableDataSource.
        return book instanceof TableDataSource ? (TableDataSource) book : null;
    }
}
