package com.fr.stable.web;

import com.fr.script.Calculator;

import java.util.Map;

/**
 * What a report page or widget being written to the client knows about the request and the
 * report session it belongs to.
 */
public interface Repository {

    /**
     * @return the device the request comes from
     */
    Device getDevice();

    /**
     * @return the id of the report session, null when there is none
     */
    String getSessionID();

    /**
     * @return the parameters the report was run with
     */
    Map getReportParameterMap();

    /**
     * @return the servlet URL, context path included, e.g. "/webroot/ReportServer"
     */
    String getServletURL();

    /**
     * Resolves a text shown to the user: a text starting with '=' is a formula and is replaced
     * by its value, any other text is kept.
     *
     * @param text the text
     * @return the resolved text
     */
    String i18n(String text);

    /**
     * @return a calculator holding the report parameters
     */
    Calculator getCalculator();

    /**
     * Gives the URL at which the client asks the server about an object of this session.
     *
     * @param o    the object, e.g. a widget name
     * @param type the kind of object; it is the op of the URL, e.g. "widget"
     * @return the URL
     */
    String checkoutObject(Object o, String type);
}
