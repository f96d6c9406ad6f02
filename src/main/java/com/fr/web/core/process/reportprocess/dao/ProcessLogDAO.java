package com.fr.web.core.process.reportprocess.dao;

import com.fr.data.dao.DataAccessObjectSession;
import com.fr.web.core.process.reportprocess.ProcessLog;
import com.fr.web.core.process.reportprocess.ProcessManager;

/**
 * Removes the logs of the report processes.
 */
public class ProcessLogDAO {

    private static final ProcessLogDAO INSTANCE = new ProcessLogDAO();

    private ProcessLogDAO() {
    }

    public static ProcessLogDAO getInstance() {
        return INSTANCE;
    }

    /**
     * Deletes all logs.
     */
    public void clear() {
        // Every call opens its own session and closes it in finally, also when the delete throws.
        DataAccessObjectSession session = ProcessManager.createSession();
        try {
            // No filter: every log row goes.
            session.delete(ProcessLog.class);
        } finally {
            session.closeSession();
        }
    }

    /**
     * @param id the id of the log to delete
     * @return whether a log was deleted
     */
    public boolean deleteByID(long id) {
        DataAccessObjectSession session = ProcessManager.createSession();
        try {
            // The result is taken before finally closes the session.
            return session.deleteByPrimaryKey(ProcessLog.class, id);
        } finally {
            session.closeSession();
        }
    }
}
