package com.fr.web.core;

import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.script.Calculator;
import com.fr.stable.web.Device;
import com.fr.stable.web.Repository;
import com.fr.web.utils.WebUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * The repository of a request to an opened report: the request and the report's session.
 */
public class ReportRepositoryDeal implements Repository {

    /**
     * The screen resolution, in dots per inch, pages are drawn at unless told otherwise.
     */
    public static final int DEFAULT_RESOLUTION = 96;

    private final HttpServletRequest req;
    private final ReportSessionIDInfor sessionIDInfor;
    private final int resolution;
    /**
     * Made on first use and reused afterwards; it is guarded by getCalculator's lock.
     */
    private Calculator calculator;

    /**
     * @param req            the request
     * @param sessionIDInfor the report's session
     */
    public ReportRepositoryDeal(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor) {
        this(req, sessionIDInfor, DEFAULT_RESOLUTION);
    }

    /**
     * @param req            the request
     * @param sessionIDInfor the report's session
     * @param resolution     the resolution, in dots per inch, pages are drawn at
     */
    public ReportRepositoryDeal(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor, int resolution) {
        this.req = req;
        this.sessionIDInfor = sessionIDInfor;
        this.resolution = resolution;
    }

    /**
     * @return the resolution, in dots per inch, pages are drawn at
     */
    public int getResolution() {
        return resolution;
    }

    @Override
    public Device getDevice() {
        return WebUtils.getDevice(req);
    }

    @Override
    public String getSessionID() {
        return sessionIDInfor.getSessionID();
    }

    @Override
    public Map getReportParameterMap() {
        return sessionIDInfor.getParameterMap4Execute();
    }

    @Override
    public String getServletURL() {
        return WebUtils.createServletURL(req);
    }

    @Override
    public String i18n(String text) {
        // Only text that starts with "=" after trimming is a formula. Any other text, and null,
        // comes back unchanged.
        if (text == null || !text.trim().startsWith("=")) {
            return text;
        }
        try {
            // Blanks and the leading "=" are cut off. For example, " =1+2 " evaluates "1+2".
            return GeneralUtils.objectToString(getCalculator().evalValue(text.trim().substring(1)));
        } catch (Exception e) {
            FRLogger.getLogger().error("Text \"" + text + "\" could not be resolved: " + e.getMessage());
            // A formula that fails is logged and returned as written, so the page still shows the
            // text.
            return text;
        }
    }

    @Override
    public synchronized Calculator getCalculator() {
        if (calculator == null) {
            calculator = sessionIDInfor.createSessionCalculator(req, null);
        }
        return calculator;
    }

    @Override
    public String checkoutObject(Object o, String type) {
        String name;
        try {
            // The name is URL-encoded as UTF-8 so it can't break the query string. For example, "a
            // b&c" becomes "a+b%26c".
            name = URLEncoder.encode(GeneralUtils.objectToString(o), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this branch is not expected to run.
            name = GeneralUtils.objectToString(o);
        }
        // Only the name is encoded; type and session id are put in as they are.
        return getServletURL() + "?op=" + type + "&sessionID=" + getSessionID() + "&name=" + name;
    }
}
