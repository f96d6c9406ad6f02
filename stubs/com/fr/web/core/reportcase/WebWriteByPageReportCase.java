// Stand-in for the report engine's cells of a write report shown page by page.
package com.fr.web.core.reportcase;

import com.fr.report.cell.CellElement;
import com.fr.report.report.ECReport;
import com.fr.stable.web.Repository;

import java.util.Iterator;

/**
 * The cells of one page of a write report cut into pages of ROWS_PER_PAGE rows.
 */
public class WebWriteByPageReportCase extends AbstractWebReportCase {

    public static final int ROWS_PER_PAGE = 50;

    private final int pageNumber;
    private final int totalPage;

    /**
     * @param pageNumber the page shown, from 1; 0 or less shows the first
     */
    public WebWriteByPageReportCase(ECReport report, Repository repository, int pageNumber) {
        super(report, repository);
        int rows = 0;
        for (Iterator it = report.intersect(0, 0, Integer.MAX_VALUE, Integer.MAX_VALUE); it.hasNext(); ) {
            CellElement cell = (CellElement) it.next();
            rows = Math.max(rows, cell.getRow() + cell.getRowSpan());
        }
        this.totalPage = Math.max(1, (rows + ROWS_PER_PAGE - 1) / ROWS_PER_PAGE);
        this.pageNumber = Math.min(Math.max(pageNumber, 1), totalPage);
    }

    /**
     * @return the number of pages, at least 1
     */
    public int getTotalPage() {
        return totalPage;
    }

    @Override
    protected int getStartRow() {
        return (pageNumber - 1) * ROWS_PER_PAGE;
    }

    @Override
    protected int getRowCount() {
        return ROWS_PER_PAGE;
    }
}
