package com.fr.web.core;

import com.fr.data.NetworkHelper;
import com.fr.plugin.ExtraClassManager;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Hands a service's request to the action whose cmd equals the "cmd" parameter.
 * An action a plugin adds for the same op and cmd comes first.
 */
public class WebActionsDispatcher {

    private WebActionsDispatcher() {
    }

    /**
     * @param req       the request
     * @param res       the response
     * @param sessionID the report session passed on to the action
     * @param actions   the service's actions
     * @throws Exception when the action fails
     */
    public static void dealForActionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID,
                                        ActionCMD[] actions) throws Exception {
        String cmd = WebUtils.getHTTPRequestParameter(req, "cmd");
        // The op goes along so that plugin actions are looked up per service.
        ActionCMD action = findAction(WebUtils.getHTTPRequestParameter(req, "op"), cmd, actions);
        if (action == null) {
            // A missing cmd and an unknown cmd both get 404, with different messages.
            res.sendError(HttpServletResponse.SC_NOT_FOUND, cmd == null ? "No cmd given" : "No action for cmd \"" + cmd + "\"");
            return;
        }
        action.actionCMD(req, res, sessionID);
    }

    /**
     * Like dealForActionCMD, with the session the "sessionID" parameter names, if any.
     *
     * @param req     the request
     * @param res     the response
     * @param actions the service's actions
     * @throws Exception when the action fails
     */
    public static void dealForActionNoSessionIDCMD(HttpServletRequest req, HttpServletResponse res,
                                                   ActionCMD[] actions) throws Exception {
        // The id may be null; the action then gets null.
        dealForActionCMD(req, res, NetworkHelper.getHTTPRequestSessionIDParameter(req), actions);
    }

    private static ActionCMD findAction(String op, String cmd, ActionCMD[] actions) {
        if (cmd == null) {
            return null;
        }
        // A plugin action comes before the service's own, so a plugin can replace a built-in cmd.
        ActionCMD pluginAction = ExtraClassManager.getInstance().getActionCMD(op, cmd);
        if (pluginAction != null) {
            return pluginAction;
        }
        if (actions != null) {
            for (ActionCMD action : actions) {
                // Matched ignoring case, first match wins, null entries skipped. A null cmd never
                // gets here.
                if (action != null && cmd.equalsIgnoreCase(action.getCMD())) {
                    return action;
                }
            }
        }
        return null;
    }
}
