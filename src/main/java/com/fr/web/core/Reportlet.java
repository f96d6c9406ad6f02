package com.fr.web.core;

import com.fr.main.TemplateWorkBook;
import com.fr.stable.web.Weblet;
import com.fr.web.WebletException;
import com.fr.web.request.ReportletRequest;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * A weblet that shows a report: it makes the report's template for a request.
 */
public abstract class Reportlet implements Weblet {

    private String tplPath;
    private Map parameterMap;

    /**
     * Makes the template of the report.
     *
     * @param reportletRequest the parameters of the request
     * @return the template
     * @throws WebletException when the template can't be made, e.g. it is missing
     */
    public abstract TemplateWorkBook createReport(ReportletRequest reportletRequest) throws WebletException;

    @Override
    public void setTplPath(String tplPath) {
        this.tplPath = tplPath;
    }

    /**
     * @return the folder of the web page templates
     */
    public String getTplPath() {
        return tplPath;
    }

    @Override
    public void setParameterMap(Map parameterMap) {
        this.parameterMap = parameterMap;
    }

    /**
     * Makes the template with the reportlet's own parameters, then those of the request, and
     * opens a report session on it.
     */
    @Override
    public SessionIDInfor createSessionIDInfor(HttpServletRequest req, String path, Map parameterMap) throws Exception {
        // Final so the anonymous request below can read it.
        final Map<Object, Object> parameters = new HashMap<Object, Object>();
        if (this.parameterMap != null) {
            parameters.putAll(this.parameterMap);
        }
        // The request's parameters are copied last, so they replace the reportlet's own parameters
        // of the same name.
        if (parameterMap != null) {
            parameters.putAll(parameterMap);
        }
        // createReport sees the merged parameters only through getParameter; a missing name gives
        // null.
        TemplateWorkBook book = createReport(new ReportletRequest() {
            public Object getParameter(String name) {
                return parameters.get(name);
            }
        });
        if (book == null) {
            // A null template becomes a WebletException, so no session opens without a template.
            throw new WebletException("No report for \"" + path + "\"");
        }
        // The session keeps the merged map, the same one the template was made from.
        return new ReportSessionIDInfor(req, path, parameters, book);
    }
}
