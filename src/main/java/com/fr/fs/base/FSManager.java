package com.fr.fs.base;

import com.fr.fs.privilege.auth.FSAuthentication;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.privilege.filter.core.PrivilegeVoteImpls;

/**
 * Access to the platform's services: its keeper decides whether a request may use them.
 */
public final class FSManager {

    private static final FSKeeper KEEPER = new FSKeeper();

    private FSManager() {
    }

    public static FSKeeper getFSKeeper() {
        return KEEPER;
    }

    /**
     * Lets through the requests of logged-in platform users.
     */
    public static final class FSKeeper {

        private FSKeeper() {
        }

        /**
         * Success for a request that has the platform's authentication with a user, a refusal
         * otherwise.
         */
        public PrivilegeVote access(FSAuthentication auth) {
            // A request without the platform's authentication, or one carrying no user, gets the
            // role error; no role or privilege is checked here.
            if (auth == null || auth.getUserInfo() == null) {
                return PrivilegeVoteImpls.MP_ROLE_ERROR;
            }
            return PrivilegeVoteImpls.SUCCESS;
        }
    }
}
