package com.fr.web.core;

import com.fr.general.GeneralUtils;
import com.fr.report.stable.fun.Actor;
import com.fr.stable.web.Repository;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Helpers for the web pages of opened reports.
 */
public class ReportWebUtils {

    private ReportWebUtils() {
    }

    /**
     * The parameter panel shows unless the report was opened with "__parameterpanel__=false".
     *
     * @param repo the report's repository
     * @return true when the parameter panel shows
     */
    public static boolean isShowParameterPanel(Repository repo) {
        Map parameters = repo.getReportParameterMap();
        Object value = parameters == null ? null : parameters.get("__parameterpanel__");
        // Only the text "false", in any case and with blanks trimmed, hides the panel. " FALSE "
        // hides it; "no" or a missing value shows it.
        return value == null || !"false".equalsIgnoreCase(value.toString().trim());
    }

    /**
     * Makes the values the preview settings page is written with: the actor's own, the session
     * id, the servlet URL and the build number.
     *
     * @param req            the request
     * @param sessionIDInfor the report's session
     * @param actor          the actor that writes the page
     * @return a new map of the values
     */
    public static Map context4PolicyPaneTpl(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor, Actor actor) {
        // A new map on each call, so the actor's own map is never changed.
        Map map = new HashMap();
        Map actorContext = actor.createContext4Tpl(req, sessionIDInfor);
        // An actor may give no values; then only the common values below are set.
        if (actorContext != null) {
            map.putAll(actorContext);
        }
        // These are put after the actor's values, so they replace any entry the actor gave under
        // the same key.
        map.put("sessionID", sessionIDInfor.getSessionID());
        map.put("servletURL", WebUtils.createServletURL(req));
        map.put("__v__", GeneralUtils.readBuildNO());
        return map;
    }
}
