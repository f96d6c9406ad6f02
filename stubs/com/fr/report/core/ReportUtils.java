// Stand-in for the report engine's report helpers.
package com.fr.report.core;

import com.fr.main.TemplateWorkBook;
import com.fr.page.PaperSettingProvider;
import com.fr.page.stable.PaperSetting;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.Report;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for the reports of a workbook.
 */
public class ReportUtils {

    private ReportUtils() {
    }

    /**
     * @return the paper setting of each report of the workbook, in order; the default paper for
     * a report without print settings
     */
    public static List<PaperSettingProvider> getPaperSettingListFromWorkBook(TemplateWorkBook book) {
        List<PaperSettingProvider> list = new ArrayList<PaperSettingProvider>();
        for (int i = 0; book != null && i < book.getReportCount(); i++) {
            Report report = book.getReport(i);
            list.add(report instanceof ElementCase
                    ? ((ElementCase) report).getReportSettings().getPaperSetting() : new PaperSetting());
        }
        return list;
    }
}
