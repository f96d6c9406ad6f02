package com.fr.privilege.authentication;

import com.fr.privilege.Authentication;
import com.fr.stable.Constants;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Finds the login a request belongs to.
 */
public class AuthenticationFactory {

    /**
     * Session key of a login to the platform.
     */
    private static final String PLATFORM_AUTH_KEY = "fr_fs_auth_key";

    private AuthenticationFactory() {
    }

    /**
     * @param req the request
     * @return the login kept in the request's session (a report login first, else a platform
     *         login), or null when the request has no session or no login
     */
    public static Authentication exAuth4CommonAccess(HttpServletRequest req) {
        // false keeps this lookup from creating a session for a request that has none.
        HttpSession session = req.getSession(false);
        if (session == null) {
            return null;
        }
        // The report login wins. The platform key is read only when this attribute is missing or
        // not an Authentication.
        Object auth = session.getAttribute(Constants.P.PRIVILEGE_AUTHENCATION_KEY);
        if (!(auth instanceof Authentication)) {
            auth = session.getAttribute(PLATFORM_AUTH_KEY);
        }
        // Anything else stored under the platform key yields null rather than a
        // ClassCastException.
        return auth instanceof Authentication ? (Authentication) auth : null;
    }
}
