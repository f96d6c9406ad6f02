package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * An INSERT of one row into a table; the values are sent as JDBC parameters.
 */
public class Insert {

    private final Table table;
    private final List<String> names = new ArrayList<String>();
    private final List<Integer> types = new ArrayList<Integer>();
    private final List<Object> values = new ArrayList<Object>();

    public Insert(Table table) {
        this.table = table;
    }

    public Table getTable() {
        return table;
    }

    /**
     * Adds a column with its java.sql.Types type and value (null is inserted as NULL).
     */
    public void addColumn(String columnName, int sqlType, Object value) {
        names.add(columnName);
        types.add(sqlType);
        values.add(value);
    }

    public String toSQL(Dialect dialect) {
        // Names and "?" marks are built in one pass, so the i-th mark always pairs with the i-th
        // column, e.g. "INSERT INTO t (a, b) VALUES (?, ?)".
        StringBuilder sb = new StringBuilder("INSERT INTO ").append(Where.table(table, dialect)).append(" (");
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < names.size(); i++) {
            if (i > 0) {
                sb.append(", ");
                marks.append(", ");
            }
            sb.append(Where.column(names.get(i), dialect));
            marks.append('?');
        }
        return sb.append(") VALUES (").append(marks).append(')').toString();
    }

    public int execute(Connection conn) throws SQLException {
        // With no dialect, the table and column names are written as given, unquoted.
        return execute(conn, null);
    }

    /**
     * Runs the insert on the connection, naming the table and columns through the dialect when
     * one is given; returns the number of rows inserted.
     */
    public int execute(Connection conn, Dialect dialect) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(toSQL(dialect));
        try {
            for (int i = 0; i < values.size(); i++) {
                // JDBC parameters start at 1, so value i binds to index i + 1. addColumn keeps
                // names, types and values in step.
                Where.setParameter(ps, i + 1, types.get(i), values.get(i));
            }
            return ps.executeUpdate();
        } finally {
            ps.close();
        }
    }
}
