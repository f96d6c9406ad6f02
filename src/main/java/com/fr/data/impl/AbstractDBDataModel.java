package com.fr.data.impl;

import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;

import java.io.UnsupportedEncodingException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Base of the data models of a database query: runs the query on first use and reads its rows
 * only as far as they are asked for, handing each row to the subclass, which decides where rows
 * are kept. Text is converted between the connection's charsets when both are set.
 */
public abstract class AbstractDBDataModel implements DataModel {

    /**
     * This is the package's Connection; the JDBC one is always written out as java.sql.Connection.
     */
    protected final Connection database;
    protected final String sql;

    private String[] columnNames;
    private java.sql.Connection conn;
    private Statement stmt;
    private ResultSet rs;
    /**
     * Set once the result set has no more rows. The query is then closed, and the kept rows are
     * the whole result.
     */
    private boolean checkRowOver;

    protected AbstractDBDataModel(Connection database, String sql) {
        this.database = database;
        this.sql = sql;
    }

    /**
     * Keeps the next row read from the query; rows arrive in order.
     */
    protected abstract void addRow(Object[] row) throws TableDataException;

    /**
     * @return how many rows are kept so far
     */
    protected abstract int getKeptRowCount();

    /**
     * @return a kept row, 0 &lt;= rowIndex &lt; getKeptRowCount()
     */
    protected abstract Object[] getKeptRow(int rowIndex) throws TableDataException;

    /**
     * Drops every kept row and what holds them.
     */
    protected abstract void clearRows();

    /**
     * Counts the query's rows with a count query, without reading them.
     *
     * @return the row count, or -1 when the database can't count them
     */
    public int shortcutGetRowCount() {
        // A connection of its own, so counting never touches the open query's connection.
        java.sql.Connection countConn = null;
        try {
            countConn = database.createConnection();
            try (Statement countStmt = countConn.createStatement();
                 ResultSet countRs = countStmt.executeQuery(toDatabase("select count(*) from (" + sql + ") t"))) {
                // A count query with no row gives -1 rather than 0.
                return countRs.next() ? countRs.getInt(1) : -1;
            }
        } catch (Exception e) {
            // Any failure, including SQL the database can't wrap, gives -1 instead of throwing.
            return -1;
        } finally {
            close(countConn);
        }
    }

    /**
     * @return whether every row of the query has been read, so the model is complete
     */
    public synchronized boolean isCheckRowOver() {
        return checkRowOver;
    }

    public synchronized int getColumnCount() throws TableDataException {
        // Opening runs the query; the column names come from its metadata.
        open();
        return columnNames.length;
    }

    public synchronized String getColumnName(int colIndex) throws TableDataException {
        open();
        if (colIndex < 0 || colIndex >= columnNames.length) {
            throw new TableDataException("No column " + colIndex + " in the query result");
        }
        return columnNames[colIndex];
    }

    public synchronized int getRowCount() throws TableDataException {
        // Reads every remaining row, so for a large result all of them end up kept.
        readTo(Integer.MAX_VALUE);
        return getKeptRowCount();
    }

    public synchronized Object getValueAt(int rowIndex, int colIndex) throws TableDataException {
        // A negative index reads nothing, and the range check below then throws.
        readTo(rowIndex);
        if (rowIndex < 0 || rowIndex >= getKeptRowCount() || colIndex < 0 || colIndex >= columnNames.length) {
            throw new TableDataException("No value at row " + rowIndex + ", column " + colIndex + " of the query result");
        }
        return getKeptRow(rowIndex)[colIndex];
    }

    /**
     * Closes the query and drops the kept rows; a later read runs the query again.
     */
    public synchronized void tryDestroy() throws Exception {
        // The query is closed before the rows are dropped. A null columnNames makes the next open
        // run the query again.
        closeQuery();
        clearRows();
        columnNames = null;
        checkRowOver = false;
    }

    private void open() throws TableDataException {
        // A non-null columnNames marks the query as run, even after all rows are read and the
        // result set is closed.
        if (columnNames != null) {
            return;
        }
        try {
            conn = database.createConnection();
            stmt = conn.createStatement();
            rs = stmt.executeQuery(toDatabase(sql));
            ResultSetMetaData meta = rs.getMetaData();
            String[] names = new String[meta.getColumnCount()];
            for (int i = 0; i < names.length; i++) {
                // Labels give column aliases rather than base names, converted like row text.
                names[i] = fromDatabase(meta.getColumnLabel(i + 1));
            }
            columnNames = names;
        } catch (Exception e) {
            // Releases whatever was opened before the failure. columnNames stays null, so the next
            // call tries again.
            closeQuery();
            throw new TableDataException("Query failed: " + e.getMessage(), e);
        }
    }

    /**
     * Reads rows until the row with the given index is kept or the query has no more rows.
     */
    private void readTo(int rowIndex) throws TableDataException {
        open();
        try {
            // Once checkRowOver is set, rs is null, so the loop must not call it again.
            while (!checkRowOver && getKeptRowCount() <= rowIndex) {
                if (rs.next()) {
                    Object[] row = new Object[columnNames.length];
                    for (int i = 0; i < row.length; i++) {
                        Object value = rs.getObject(i + 1);
                        row[i] = value instanceof String ? fromDatabase((String) value) : value;
                    }
                    addRow(row);
                } else {
                    // Closing at the end frees the connection early; the kept rows stay.
                    checkRowOver = true;
                    closeQuery();
                }
            }
        } catch (SQLException e) {
            // A failed read drops partial rows and column names, so the next call runs the query
            // again from the first row.
            closeQuery();
            clearRows();
            columnNames = null;
            throw new TableDataException("Reading the query result failed: " + e.getMessage(), e);
        }
    }

    /**
     * Each close is tried on its own, so one failure doesn't leave the others open.
     */
    private void closeQuery() {
        try {
            if (rs != null) {
                rs.close();
            }
        } catch (SQLException ignored) {
            // closing anyway
        }
        try {
            if (stmt != null) {
                stmt.close();
            }
        } catch (SQLException ignored) {
            // closing anyway
        }
        close(conn);
        rs = null;
        stmt = null;
        conn = null;
    }

    private static void close(java.sql.Connection c) {
        if (c != null) {
            try {
                c.close();
            } catch (SQLException ignored) {
                // closing anyway
            }
        }
    }

    private String toDatabase(String text) {
        // Outgoing text goes from the new charset back to the original, the reverse of
        // fromDatabase.
        return convert(text, database.getNewCharsetName(), database.getOriginalCharsetName());
    }

    private String fromDatabase(String text) {
        return convert(text, database.getOriginalCharsetName(), database.getNewCharsetName());
    }

    /**
     * Reads the text's bytes in one charset as the other; unchanged unless both are set.
     */
    private static String convert(String text, String bytesCharset, String readCharset) {
        // A missing or blank charset name leaves the text unchanged.
        if (text == null || bytesCharset == null || readCharset == null
                || bytesCharset.trim().isEmpty() || readCharset.trim().isEmpty()) {
            return text;
        }
        try {
            // The text is encoded in bytesCharset, then those bytes are decoded as readCharset.
            return new String(text.getBytes(bytesCharset), readCharset);
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name leaves the text unchanged instead of failing.
            return text;
        }
    }
}
