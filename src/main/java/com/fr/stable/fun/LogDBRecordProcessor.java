package com.fr.stable.fun;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Extension point that puts the log records in an outside database instead of the embedded one.
 */
public interface LogDBRecordProcessor {

    /**
     * @return the JDBC driver class name
     */
    String driver();

    /**
     * @return the JDBC URL
     */
    String url();

    /**
     * @return the database user name
     */
    String username();

    /**
     * @return the database password
     */
    String password();

    /**
     * @return the charset the database stores text in
     */
    String originalCharset();

    /**
     * @return the charset text is converted to
     */
    String newCharset();

    /**
     * Shuts the log database down.
     *
     * @param conn a connection to the log database
     * @throws SQLException if the shutdown fails
     */
    void showdown(Connection conn) throws SQLException;
}
