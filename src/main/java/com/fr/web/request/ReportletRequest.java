package com.fr.web.request;

/**
 * The parameters a reportlet makes its report with.
 */
public interface ReportletRequest {

    /**
     * @param name a parameter name
     * @return the parameter's value, null when absent
     */
    Object getParameter(String name);
}
