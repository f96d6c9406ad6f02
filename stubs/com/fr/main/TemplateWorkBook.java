// Stand-in for the report engine's template workbook.
package com.fr.main;

import com.fr.main.parameter.ReportParameterAttr;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.stable.fun.Actor;
import com.fr.stable.fun.ReportFitAttrProvider;
import com.fr.web.attr.ReportWebAttr;

import java.io.OutputStream;
import java.util.Map;

/**
 * A template workbook: reports whose cells hold values and formulas, executed with parameters
 * into a result workbook.
 */
public interface TemplateWorkBook extends FineBook {

    /**
     * Calculates every report with the parameters.
     *
     * @param parameters the parameter values by name
     * @param actor      the actor the result is made for (page, write ...)
     * @return the result workbook, of the actor's kind
     */
    ResultWorkBook execute(Map<String, Object> parameters, Actor actor);

    /**
     * @return the parameter settings of the template, or null
     */
    ReportParameterAttr getReportParameterAttr();

    /**
     * @return the template's own fit settings for mobile devices, or null
     */
    ReportFitAttrProvider getFitAttr();

    /**
     * @return the template's own web settings, or null
     */
    ReportWebAttr getReportWebAttr();

    /**
     * Writes the template as XML.
     */
    void export(OutputStream out) throws Exception;
}
