package com.fr.privilege.filter.core;

import com.fr.privilege.base.PrivilegeVote;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The privilege decisions the filters give: one that lets the request through and the refusals,
 * which answer the request with 403 and a reason.
 */
public final class PrivilegeVoteImpls {

    /**
     * The request may go on.
     */
    public static final PrivilegeVote SUCCESS = new Vote(true, null);

    /**
     * Refused: the signed access is older than the filter allows.
     */
    public static final PrivilegeVote MP_AUTH_TIMEOUT = new Vote(false, "The access has timed out.");

    /**
     * Refused: the user's roles don't allow the access.
     */
    public static final PrivilegeVote MP_ROLE_ERROR = new Vote(false, "No privilege to access the report.");

    private PrivilegeVoteImpls() {
    }

    /**
     * Votes are shared constants used by every request, so a Vote holds no per-request state.
     */
    private static final class Vote implements PrivilegeVote {

        private final boolean permitted;
        private final String reason;

        private Vote(boolean permitted, String reason) {
            this.permitted = permitted;
            this.reason = reason;
        }

        @Override
        public boolean isPermitted() {
            return permitted;
        }

        @Override
        public void action(HttpServletRequest request, HttpServletResponse response) throws Exception {
            // A permitted vote never writes. Once the response is committed, sendError would throw
            // IllegalStateException, so a refusal then writes nothing.
            if (!permitted && !response.isCommitted()) {
                response.sendError(HttpServletResponse.SC_FORBIDDEN, reason);
            }
        }
    }
}
