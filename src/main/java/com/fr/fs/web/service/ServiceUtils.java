package com.fr.fs.web.service;

import com.fr.fs.base.entity.UserInfo;
import com.fr.fs.privilege.auth.FSAuthentication;
import com.fr.fs.privilege.auth.FSAuthenticationManager;

import javax.servlet.http.HttpServletRequest;

/**
 * Helpers of the platform's services for the user of a request: the one whose login the
 * request's session holds.
 */
public class ServiceUtils {

    /**
     * The user id of a request whose session holds no login.
     */
    public static final long noAuthenticatedUser = -1L;

    /**
     * Static helpers only; no instances.
     */
    private ServiceUtils() {
    }

    /**
     * @return the id of the logged-in user, or {@link #noAuthenticatedUser}
     */
    public static long getCurrentUserID(HttpServletRequest req) {
        UserInfo info = currentUserInfo(req);
        // An anonymous request gives noAuthenticatedUser instead of throwing, so callers compare
        // against it.
        return info == null ? noAuthenticatedUser : info.getId();
    }

    /**
     * @return the name of the logged-in user, or null
     */
    public static String getCurrentUserName(HttpServletRequest req) {
        UserInfo info = currentUserInfo(req);
        // An anonymous request gives null here, not an empty name.
        return info == null ? null : info.getUsername();
    }

    private static UserInfo currentUserInfo(HttpServletRequest req) {
        FSAuthentication authentication = FSAuthenticationManager.exAuth4FineServer(req);
        // A missing authentication and one without user info both count as no login.
        return authentication == null ? null : authentication.getUserInfo();
    }
}
