package com.fr.write;

import com.fr.data.DBFeedback;
import com.fr.file.DatasourceManager;
import com.fr.script.Calculator;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Runs a database write of a submit, in a transaction of its own or on a connection it is given.
 */
public class DBCommitWrapper {

    private DBCommitWrapper() {
    }

    /**
     * Runs the write on the given connection; committing and closing are left to its owner.
     */
    public static DBFeedback commit2dbAndFeedback(Calculator c, DBManipulation dbManipulation, Connection conn) throws Exception {
        return dbManipulation.execute(c, conn);
    }

    /**
     * Opens a connection to the write's database (named in the datasource settings), runs the
     * write and commits it; on failure nothing is kept.
     *
     * @throws WriteException if there is no connection of the name
     */
    public static DBFeedback commit2dbAndFeedback(Calculator c, DBManipulation dbManipulation) throws Exception {
        String dbName = dbManipulation.getDBName(c);
        // A null name, such as a formula that failed to evaluate, skips the lookup and ends in the
        // WriteException below.
        com.fr.data.impl.Connection database = dbName == null ? null : DatasourceManager.getProviderInstance().getConnection(dbName);
        if (database == null) {
            throw new WriteException("No database connection named " + dbName);
        }
        Connection conn = database.createConnection();
        try {
            // Auto-commit is off, so the write and the record read back after it are kept or
            // dropped together by the commit or rollback below.
            conn.setAutoCommit(false);
            DBFeedback feedback = dbManipulation.execute(c, conn);
            conn.commit();
            return feedback;
        } catch (Exception e) {
            try {
                conn.rollback();
            } catch (SQLException ignored) {
                // the first failure is the one reported
            }
            throw e;
        } finally {
            // This runs whether the write commits or fails, because this overload opened the
            // connection; the overload above leaves closing to the caller.
            conn.close();
        }
    }
}
