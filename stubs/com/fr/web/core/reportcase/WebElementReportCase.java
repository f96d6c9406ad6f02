// Stand-in for the report engine's cells of a report shown on one web page.
package com.fr.web.core.reportcase;

import com.fr.report.report.ECReport;
import com.fr.stable.web.Repository;

/**
 * All the cells of a report, shown on one web page.
 */
public class WebElementReportCase extends AbstractWebReportCase {

    public WebElementReportCase(ECReport report, Repository repository) {
        super(report, repository);
    }

    @Override
    protected int getStartRow() {
        return 0;
    }

    @Override
    protected int getRowCount() {
        return Integer.MAX_VALUE;
    }
}
