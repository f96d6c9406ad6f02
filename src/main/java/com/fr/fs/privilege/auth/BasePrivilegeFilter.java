package com.fr.fs.privilege.auth;

import com.fr.general.privilege.NoCheckHyperLinkSessionAttribute;
import com.fr.privilege.base.PrivilegeFilter;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.privilege.filter.core.PrivilegeVoteImpls;
import com.fr.stable.Constants;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Base of the platform's privilege filters: a request the filter refuses may still pass when it
 * follows a hyperlink the session has recorded as needing no check, within the filter's timeout.
 */
public abstract class BasePrivilegeFilter implements PrivilegeFilter {

    private static final long serialVersionUID = 1L;

    @Override
    public void init4Server() {
    }

    /**
     * @return how long, in milliseconds, an access stays valid
     */
    protected abstract long getTimeout();

    /**
     * @param req the request
     * @return {@link PrivilegeVoteImpls#SUCCESS} when the session recorded the requested report
     *         (for this user and op) as a hyperlink needing no check no longer than the timeout
     *         ago, else {@link PrivilegeVoteImpls#MP_ROLE_ERROR}
     */
    protected PrivilegeVote isHyperLinkNoCheck(HttpServletRequest req) {
        // The false argument keeps a session from being made just for this check. With no session
        // nothing was recorded, so the request is refused.
        HttpSession session = req.getSession(false);
        if (session == null) {
            return PrivilegeVoteImpls.MP_ROLE_ERROR;
        }
        Object attr = session.getAttribute(Constants.PF.FR_NO_CHECK_HYPERLINK_ATTRIBUTE);
        String reportlet = WebUtils.getHTTPRequestParameter(req, "reportlet");
        // Both a recorded attribute and a non-blank report are needed before anything is checked.
        if (!(attr instanceof NoCheckHyperLinkSessionAttribute) || StringUtils.isBlank(reportlet)) {
            return PrivilegeVoteImpls.MP_ROLE_ERROR;
        }
        Object userName = session.getAttribute(Constants.P.PRIVILEGE_USERNAME);
        // The lookup is by user, op and the report path joined under "/". A negative time means no
        // match.
        long time = ((NoCheckHyperLinkSessionAttribute) attr).checkAlive(
                userName == null ? null : userName.toString(),
                WebUtils.getHTTPRequestParameter(req, "op"),
                StableUtils.pathJoin("/", reportlet));
        // For example, with a timeout of 60000 a link recorded 60000 ms ago still passes, and one
        // recorded 60001 ms ago does not.
        if (time >= 0 && System.currentTimeMillis() - time <= getTimeout()) {
            return PrivilegeVoteImpls.SUCCESS;
        }
        return PrivilegeVoteImpls.MP_ROLE_ERROR;
    }

    @Override
    public void readXML(XMLableReader reader) {
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
