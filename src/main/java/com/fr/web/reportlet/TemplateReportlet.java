package com.fr.web.reportlet;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.io.TemplateWorkBookIO;
import com.fr.main.TemplateWorkBook;
import com.fr.web.WebletException;
import com.fr.web.core.Reportlet;
import com.fr.web.request.ReportletRequest;

/**
 * The reportlet of a template file in the reportlets folder of the current environment.
 */
public class TemplateReportlet extends Reportlet {

    /**
     * Makes the reportlet of a report name when the reportlets folder holds such a template,
     * else null. Registered by the page module in the "ReportletGenerator" collection.
     */
    public static final ReportletGenerator GENERATOR = new ReportletGenerator() {
        public Reportlet generate(String reportName) {
            try {
                // The folder and the name are joined with "/", e.g. "demo/sales.cpt" is looked for
                // inside the reportlets folder.
                return FRContext.getCurrentEnv().fileExists(Env.REPORTLETS + "/" + reportName) ? new TemplateReportlet(reportName) : null;
            } catch (Exception e) {
                // A failed check counts as "not mine", so the next generator is asked rather than
                // the request failing.
                return null;
            }
        }
    };

    private final String templatePath;

    /**
     * @param templatePath the template's path in the reportlets folder, e.g. "demo/sales.cpt"
     */
    public TemplateReportlet(String templatePath) {
        this.templatePath = templatePath;
    }

    @Override
    public TemplateWorkBook createReport(ReportletRequest reportletRequest) throws WebletException {
        try {
            // Read anew on every request, so an edited template shows at once; one removed after
            // generation fails here with a WebletException.
            return TemplateWorkBookIO.readTemplateWorkBook(FRContext.getCurrentEnv(), templatePath);
        } catch (Exception e) {
            // The cause is kept along with the path in the message.
            throw new WebletException("Can't read the template " + templatePath + ": " + e.getMessage(), e);
        }
    }
}
