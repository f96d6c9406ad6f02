package com.fr.report.fun;

import com.fr.main.TemplateWorkBook;

/**
 * Extension point that changes a template before a scheduled job runs it.
 */
public interface ScheduleTemplateModifyProvider {

    /**
     * @param book the template the job is about to run
     */
    void modifyScheduleTemplate(TemplateWorkBook book);
}
