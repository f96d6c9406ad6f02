package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * An UPDATE of the rows of a table that match a Where; new values and conditions are sent as
 * JDBC parameters.
 */
public class Update {

    private final Table table;
    private final Where where;
    private final Dialect dialect;
    private final List<String> names = new ArrayList<String>();
    private final List<Integer> types = new ArrayList<Integer>();
    private final List<Object> values = new ArrayList<Object>();

    public Update(Table table, Where where, Dialect dialect) {
        this.table = table;
        this.where = where == null ? new Where() : where;
        this.dialect = dialect;
    }

    /**
     * Sets a column to a value (null sets it to NULL).
     */
    public void addColumn(String columnName, int sqlType, Object value) {
        names.add(columnName);
        types.add(sqlType);
        values.add(value);
    }

    public String toSQL(Dialect dialect) {
        // Each SET column gets one "?" in order, e.g. "UPDATE t SET a = ?, b = ? WHERE c = ?".
        StringBuilder sb = new StringBuilder("UPDATE ").append(Where.table(table, dialect)).append(" SET ");
        for (int i = 0; i < names.size(); i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(Where.column(names.get(i), dialect)).append(" = ?");
        }
        return sb.append(where.toSQL(dialect)).toString();
    }

    public int execute(Connection conn) throws SQLException {
        return execute(conn, dialect);
    }

    /**
     * Runs the update; returns the number of rows changed. Nothing is run when no column is set.
     */
    public int execute(Connection conn, Dialect dialect) throws SQLException {
        // Returns before touching the database, since "UPDATE t SET" with no columns is not valid
        // SQL.
        if (names.isEmpty()) {
            return 0;
        }
        PreparedStatement ps = conn.prepareStatement(toSQL(dialect));
        try {
            // The SET values take indexes 1 to n, and the Where binds after them from n + 1. This
            // matches their order in the SQL text.
            int index = 1;
            for (int i = 0; i < values.size(); i++) {
                Where.setParameter(ps, index++, types.get(i), values.get(i));
            }
            where.applyParameters(ps, index);
            return ps.executeUpdate();
        } finally {
            ps.close();
        }
    }
}
