package com.fr.fs.dao;

import com.fr.base.FRContext;
import com.fr.data.dao.DataAccessObjectSession;

/**
 * Base of the DAOs on the platform's database: sessions from FSDAOManager, and rollback and
 * close that only log their own failures, so they can run in catch and finally blocks.
 */
public abstract class PlatformDataAccessObject {

    protected PlatformDataAccessObject() {
    }

    protected DataAccessObjectSession createSession() {
        // Every call gives a new session. Subclasses close the ones they open for transactions.
        return FSDAOManager.createSession();
    }

    /**
     * Rolls back the session's transaction, if there is a session.
     */
    protected void rollbackSession(DataAccessObjectSession session) {
        if (session == null) {
            return;
        }
        try {
            session.rollback();
        } catch (Exception e) {
            FRContext.getLogger().error("Rollback failed: " + e.getMessage(), e);
        }
    }

    /**
     * Closes the session, rolling back what it did not commit, if there is a session.
     */
    protected void closeSession(DataAccessObjectSession session) {
        if (session == null) {
            return;
        }
        try {
            session.closeSession();
        } catch (Exception e) {
            FRContext.getLogger().error("Closing the session failed: " + e.getMessage(), e);
        }
    }
}
