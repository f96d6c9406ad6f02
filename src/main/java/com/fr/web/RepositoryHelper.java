package com.fr.web;

import com.fr.stable.web.Repository;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;

/**
 * Finds what stands behind a repository.
 */
public class RepositoryHelper {

    private RepositoryHelper() {
    }

    /**
     * @param repo the repository
     * @return the live report session of the repository, null when there is none
     */
    public static SessionIDInfor getSessionIDInfor(Repository repo) {
        // A null repository gives null without asking the session store; otherwise the store looks
        // up the repository's session id.
        return repo == null ? null : SessionDealWith.getSessionIDInfor(repo.getSessionID());
    }
}
