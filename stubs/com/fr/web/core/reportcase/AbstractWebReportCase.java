// Stand-in for the report engine's cells of a report shown on a web page.
package com.fr.web.core.reportcase;

import com.fr.report.report.ECReport;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;

import java.util.Iterator;

/**
 * The cells of a report shown on one web page, a range of its rows.
 */
public abstract class AbstractWebReportCase implements WebReportCase {

    protected final ECReport report;
    protected final Repository repository;
    private boolean firstSelected;

    protected AbstractWebReportCase(ECReport report, Repository repository) {
        this.report = report;
        this.repository = repository;
    }

    public boolean isShowWidgets() {
        return false;
    }

    public synchronized void setFirstSelectedFlag(Tag tag) {
        if (!firstSelected && tag != null) {
            tag.attr("fs", "true");
            firstSelected = true;
        }
    }

    /**
     * @return the first row shown
     */
    protected abstract int getStartRow();

    /**
     * @return the number of rows shown
     */
    protected abstract int getRowCount();

    /**
     * @return the cells overlapping the rows shown
     */
    public Iterator cellIterator() {
        return report.intersect(0, getStartRow(), Integer.MAX_VALUE, getRowCount());
    }
}
