package com.fr.web.factory;

import com.fr.report.ReportHelper;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Weblet;
import com.fr.stable.web.WebletCreator;
import com.fr.web.utils.WebUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.http.HttpServletRequest;

/**
 * Makes the weblet a request asks for: the registered creators are asked first, in order of
 * registration, then the report generators for the "reportlet" parameter.
 */
public class WebletFactory {

    /**
     * Copy-on-write: registration is rare while every request iterates, and iteration then needs
     * no lock and never throws ConcurrentModificationException.
     */
    private static final List<WebletCreator> CREATORS = new CopyOnWriteArrayList<WebletCreator>();

    private WebletFactory() {
    }

    /**
     * @param creator a creator; null is ignored
     */
    public static void registerWebletCreator(WebletCreator creator) {
        // A creator equal to one already registered is not added again, so it is asked only once
        // per request.
        if (creator != null && !CREATORS.contains(creator)) {
            CREATORS.add(creator);
        }
    }

    /**
     * @param req the request
     * @return the weblet, null when nothing makes one for the request
     */
    public static Weblet createWebletByRequest(HttpServletRequest req) {
        for (WebletCreator creator : CREATORS) {
            Weblet weblet = creator.createWeblet(req);
            if (weblet != null) {
                return weblet;
            }
        }
        String reportlet = WebUtils.getHTTPRequestParameter(req, "reportlet");
        // Generators are reached only when no creator answered; an empty "reportlet" gives null
        // without asking them.
        return StringUtils.isEmpty(reportlet) ? null : ReportHelper.generateReportlet(reportlet);
    }
}
