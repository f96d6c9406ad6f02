package com.fr.web.core;

import com.fr.general.FRLogger;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.base.PrivilegeFilter;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.stable.web.Weblet;
import com.fr.web.utils.WebUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Keeps the server's sessions by id. A session not asked for during half an hour is dropped.
 */
public class SessionDealWith {

    /**
     * 30 * 60 * 1000 = 1,800,000 ms; the L makes the product a long from the first factor.
     */
    private static final long TIMEOUT_MILLIS = 30L * 60 * 1000;

    /**
     * A concurrent map, so lookups, new sessions and the sweep can run from several requests at
     * once, and the sweep's iterator removal does not throw ConcurrentModificationException.
     */
    private static final Map<String, SessionIDInfor> SESSIONS = new ConcurrentHashMap<String, SessionIDInfor>();

    private SessionDealWith() {
    }

    /**
     * Opens a session for the weblet a request asks for: the path is the "reportlet" parameter,
     * the parameters those of the request. The report is made before the session is kept.
     *
     * @param req    the request
     * @param res    the response, which gets the error when the weblet fails
     * @param weblet the weblet
     * @return the new session's id, null when the weblet failed or the privilege filter of
     *         privilege.xml refused the request (its vote then answers the request)
     */
    public static String generateSessionID(HttpServletRequest req, HttpServletResponse res, Weblet weblet) {
        // Each new session sweeps out the timed-out ones first, so sessions nobody asks for again
        // do not pile up.
        removeTimedOutSessions();
        String path = WebUtils.getHTTPRequestParameter(req, "reportlet");
        SessionIDInfor sessionIDInfor;
        try {
            PrivilegeFilter filter = PrivilegeManager.getProviderInstance().getPrivilegeFilter();
            PrivilegeVote vote = filter == null ? null : filter.filter(req);
            // A missing filter or a null vote lets the request through; only a refusing vote stops
            // it, and that vote writes the answer.
            if (vote != null && !vote.isPermitted()) {
                vote.action(req, res);
                return null;
            }
            sessionIDInfor = weblet.createSessionIDInfor(req, path, WebUtils.parameters4SessionIDInfor(req));
            // The workbook is fetched only for its effect: an exception from it lands in the catch
            // below and no session is kept.
            if (sessionIDInfor instanceof ReportSessionIDInfor) {
                ((ReportSessionIDInfor) sessionIDInfor).getWorkBook2Show();
            }
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet \"" + path + "\" could not be opened: " + e.getMessage());
            return null;
        }
        if (sessionIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet \"" + path + "\" could not be opened.");
            return null;
        }
        // A session is stored only after it was made without error, under the id its constructor
        // drew.
        SESSIONS.put(sessionIDInfor.getSessionID(), sessionIDInfor);
        return sessionIDInfor.getSessionID();
    }

    /**
     * @param sessionID a session id
     * @return true when the session is kept
     */
    public static boolean hasSessionID(String sessionID) {
        return getSessionIDInfor(sessionID) != null;
    }

    /**
     * @param sessionID a session id, may be null
     * @return the session, null when it is unknown or timed out
     */
    public static SessionIDInfor getSessionIDInfor(String sessionID) {
        if (sessionID == null) {
            return null;
        }
        SessionIDInfor sessionIDInfor = SESSIONS.get(sessionID);
        // Strictly greater: a session idle exactly 30 minutes is still returned. A timed-out one
        // is removed as it is read.
        if (sessionIDInfor != null && System.currentTimeMillis() - sessionIDInfor.getLastAccessTime() > TIMEOUT_MILLIS) {
            SESSIONS.remove(sessionID);
            return null;
        }
        if (sessionIDInfor != null) {
            // Every lookup, hasSessionID included, restarts the idle clock.
            sessionIDInfor.touch();
        }
        return sessionIDInfor;
    }

    /**
     * @return a new list of the sessions kept
     */
    public static List<SessionIDInfor> getAllSession() {
        // A copy, so callers may walk it while sessions come and go.
        return new ArrayList<SessionIDInfor>(SESSIONS.values());
    }

    private static void removeTimedOutSessions() {
        long now = System.currentTimeMillis();
        for (Iterator<SessionIDInfor> it = SESSIONS.values().iterator(); it.hasNext(); ) {
            // Same rule as getSessionIDInfor: idle longer than TIMEOUT_MILLIS.
            if (now - it.next().getLastAccessTime() > TIMEOUT_MILLIS) {
                it.remove();
            }
        }
    }
}
