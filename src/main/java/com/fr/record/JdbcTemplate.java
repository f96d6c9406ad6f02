package com.fr.record;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dml.Delete;
import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Update;
import com.fr.data.impl.JDBCDatabaseConnection;

import java.sql.Connection;

/**
 * Runs insert, update and delete statements on a database, each on a connection of its own in
 * the dialect of that database, committed when the connection does not commit by itself.
 */
public class JdbcTemplate {

    private final JDBCDatabaseConnection database;

    public JdbcTemplate(JDBCDatabaseConnection database) {
        this.database = database;
    }

    /**
     * @return the number of rows inserted
     */
    public int execute(final Insert insert) throws Exception {
        return run(new Work() {
            public int execute(Connection conn) throws Exception {
                // The dialect is taken from each connection, so one template serves whatever
                // database the connection reaches.
                return insert.execute(conn, DBUtils.getDialect(conn));
            }
        });
    }

    /**
     * @return the number of rows changed
     */
    public int execute(final Update update) throws Exception {
        return run(new Work() {
            public int execute(Connection conn) throws Exception {
                return update.execute(conn, DBUtils.getDialect(conn));
            }
        });
    }

    /**
     * @return the number of rows removed
     */
    public int execute(final Delete delete) throws Exception {
        return run(new Work() {
            public int execute(Connection conn) throws Exception {
                return delete.execute(conn, DBUtils.getDialect(conn));
            }
        });
    }

    /**
     * Every statement gets its own connection, which the finally block closes on success and on
     * failure alike.
     */
    private int run(Work work) throws Exception {
        Connection conn = database.createConnection();
        try {
            int count = work.execute(conn);
            // Under JDBC, commit and rollback throw in auto-commit mode, where the driver has
            // already committed. So they are called only when auto-commit is off.
            if (!conn.getAutoCommit()) {
                conn.commit();
            }
            return count;
        } catch (Exception e) {
            if (!conn.getAutoCommit()) {
                conn.rollback();
            }
            // The rollback comes before the rethrow, so no half-done change is left open on the
            // connection.
            throw e;
        } finally {
            DBUtils.closeConnection(conn);
        }
    }

    private interface Work {
        int execute(Connection conn) throws Exception;
    }
}
