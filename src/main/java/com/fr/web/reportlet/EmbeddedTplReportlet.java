package com.fr.web.reportlet;

import com.fr.main.TemplateWorkBook;
import com.fr.report.stable.fun.Actor;
import com.fr.web.core.Reportlet;
import com.fr.web.request.ReportletRequest;

/**
 * A reportlet of a template the caller holds (not read from a file), shown by a given actor.
 */
public class EmbeddedTplReportlet extends Reportlet {

    private final TemplateWorkBook template;
    private final Actor actor;

    /**
     * @param template the template shown
     * @param actor    how it is shown, e.g. paged
     */
    public EmbeddedTplReportlet(TemplateWorkBook template, Actor actor) {
        this.template = template;
        this.actor = actor;
    }

    /**
     * @return the template given, whatever the request
     */
    @Override
    public TemplateWorkBook createReport(ReportletRequest reportletRequest) {
        // Every request gets this same book object, so any change made to it is seen by all
        // requests.
        return template;
    }

    /**
     * @return how the report is shown
     */
    public Actor getActor() {
        return actor;
    }
}
