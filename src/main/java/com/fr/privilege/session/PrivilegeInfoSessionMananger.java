package com.fr.privilege.session;

import com.fr.general.ComparatorUtils;
import com.fr.privilege.PrivilegeManager;
import com.fr.stable.Constants;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Keeps the privilege information of a login in the HTTP session, under the keys that
 * {@link PrivilegeManager#logout2SessionInfo} removes again.
 */
public class PrivilegeInfoSessionMananger {

    /**
     * Static helper only; never instantiated.
     */
    private PrivilegeInfoSessionMananger() {
    }

    /**
     * Stores the user's name, roles, departments and posts, whether the user is the root
     * manager, and the loader itself in the session.
     *
     * @param loader   what the login brings
     * @param session  the session of the login
     * @param response the response to the login request
     */
    public static void login(PrivilegeLoader loader, HttpSession session, HttpServletResponse response) {
        // Without a loader or a session nothing is written, so any attributes already in the
        // session stay as they were.
        if (loader == null || session == null) {
            return;
        }
        String userName = loader.getUserName();
        session.setAttribute(Constants.P.PRIVILEGE_USERNAME, userName);
        session.setAttribute(Constants.P.PRIVILEGE_AUTHORITY, loader.getRoles());
        session.setAttribute(Constants.P.PRIVILEGE_DEPARTMETN_AND_POST, loader.getDepartmentAndPost());
        // Stored as a Boolean and decided once, at login, by name equality with the root manager.
        // A later change of the root name does not reach this session.
        session.setAttribute(Constants.P.PRIVILEGE_ISROOT,
                ComparatorUtils.equals(userName, PrivilegeManager.getProviderInstance().getRootManagerName()));
        session.setAttribute(Constants.P.FR_CURRENT_PRIVILEGE_LOADER, loader);
    }
}
