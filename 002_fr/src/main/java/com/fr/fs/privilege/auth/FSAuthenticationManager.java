/*
 * Resolves the platform authentication for a request from the session attribute "fr_fs_auth_key"
 * or, when there is no session and clustering is on, from user name, password and user id request
 * parameters. A successful parameter check creates a session and stores the new authentication
 * under that key, so later requests take the session path. refreshAuth4FineServer only rewrites
 * the id of an authentication already in the session.
 */
package com.fr.fs.privilege.auth;

import com.fr.file.ClusterConfigManager;
import com.fr.fs.base.entity.User;
import com.fr.fs.base.entity.UserInfo;
import com.fr.fs.control.UserControl;
import com.fr.fs.privilege.entity.DaoFSAuthentication;
import com.fr.general.FRLogger;
import com.fr.stable.StringUtils;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * FS验证管理
 */
public class FSAuthenticationManager {
    public static FSAuthentication exAuth4FineServer(HttpServletRequest req) {
        FSAuthentication ca = null;
        // getSession(false) does not create a session, and a session lacking a valid attribute
        // returns null without falling through to the cluster check.
        HttpSession session = req.getSession(false);
        if (session != null) {
            Object o = session.getAttribute("fr_fs_auth_key");
            if (o instanceof FSAuthentication) {
                ca = (FSAuthentication) o;
            }
        } else {
            ca = checkClusterAuthentication(req);
        }
        return ca;
    }

    private static FSAuthentication checkClusterAuthentication(HttpServletRequest req) {
        FSAuthentication ca = null;
        // Without clustering there is no parameter login, so requests without a session stay
        // unauthenticated.
        if (ClusterConfigManager.getInstance().isUseCluster() == false) {
            return ca;
        }
        String un = WebUtils.getHTTPRequestParameter(req, "fr_username");
        String pwd = WebUtils.getHTTPRequestParameter(req, "fr_password");
        long uid = WebUtils.getHTTPRequestIntParameter(req, "fr_userid");
        User user = null;
        try {
            // An empty name or password skips the lookup, and a failing lookup is only logged,
            // leaving user null.
            user = validUserInfo(un, pwd) ? UserControl.getInstance().getUser(un, pwd) : null;
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage());
        }
        // The id of the user found must equal fr_userid: for example, user 7 with fr_userid 8 is
        // refused.
        if (user != null && user.getId() == uid) {
            HttpSession session = req.getSession(true);
            ca = new DaoFSAuthentication(new UserInfo(uid, un, pwd));
            session.setAttribute("fr_fs_auth_key", ca);
        }
        return ca;
    }


    private static boolean validUserInfo(String un, String pwd) {
        return StringUtils.isNotEmpty(un) && StringUtils.isNotEmpty(pwd);
    }

    /**
     * 刷新平台管理所用的用户信息
     *
     * @param req HttpServletRequest
     * @param uid 用户ID
     */
    public static void refreshAuth4FineServer(HttpServletRequest req, long uid) {
        FSAuthentication ca = null;
        // With no session there is nothing to refresh, and none is created here.
        HttpSession session = req.getSession(false);
        if (session != null) {
            Object o = session.getAttribute("fr_fs_auth_key");
            if (o instanceof FSAuthentication) {
                ca = (FSAuthentication) o;
                ca.getUserInfo().setId(uid);
            }
        }
    }
}
