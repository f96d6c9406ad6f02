package com.fr.web.core.process.reportprocess;

import com.fr.data.core.db.DBUtils;
import com.fr.data.dao.DataAccessObjectSession;
import com.fr.data.dao.JDBCDataAccessObjectOperator;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.general.FRLogger;

/**
 * Keeps the database of the report processes (their tasks and logs), an embedded database
 * opened on first need and shut down when the write module stops.
 */
public class ProcessManager {

    /**
     * Null while the database is closed; it is touched only in the synchronized methods below,
     * under the class lock.
     */
    private static JDBCDataAccessObjectOperator operator;

    private ProcessManager() {
    }

    /**
     * Opens the database and creates its missing tables.
     */
    public static synchronized void start() {
        if (operator != null) {
            return;
        }
        operator = new JDBCDataAccessObjectOperator(DBUtils.getEmbeddedDB("processdb", 5),
                new ObjectTableMapper[]{ProcessTaskImpl.TABLE_MAPPER, ProcessLog.TABLE_MAPPER});
        try {
            // A failed table check is only logged. The operator stays set, so no later start
            // retries it until stop.
            operator.checkTables();
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * @return a new session on the database, which is opened first if it isn't yet
     */
    public static synchronized DataAccessObjectSession createSession() {
        // start does nothing once open, so after stop the next session opens the database again.
        start();
        return operator.startSession();
    }

    /**
     * Shuts the database down; the next session opens it again.
     */
    public static synchronized void stop() {
        if (operator == null) {
            return;
        }
        try {
            operator.getDatabaseConnection().createConnection().createStatement().execute("shutdown");
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
        // Cleared even when the shutdown failed, so the next session builds a new operator.
        operator = null;
    }
}
