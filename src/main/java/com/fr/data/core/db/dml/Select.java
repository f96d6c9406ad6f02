package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A SELECT of some columns (all when none is named) of one table, with an optional Where and
 * ordering.
 */
public class Select {

    private final Table table;
    private final Dialect dialect;
    private final List<String> columnNames = new ArrayList<String>();
    private final List<String> orderBy = new ArrayList<String>();
    /**
     * Starts as an empty Where, so building and running the query need no null check.
     */
    private Where where = new Where();

    public Select(Table table, Dialect dialect) {
        this.table = table;
        this.dialect = dialect;
    }

    public void addColumnName(String columnName) {
        columnNames.add(columnName);
    }

    public void setWhere(Where where) {
        this.where = where == null ? new Where() : where;
    }

    public void addOrderBy(String columnName, boolean ascending) {
        // Order terms are rendered with this Select's dialect when added, and appear in ORDER BY
        // in the order they were added.
        orderBy.add(Where.column(columnName, dialect) + (ascending ? " ASC" : " DESC"));
    }

    /**
     * The statement text, e.g. "SELECT a, b FROM s.t" or "SELECT * FROM t", with "?" marks for
     * the Where values.
     */
    public String toNormalSQLString() {
        StringBuilder sb = new StringBuilder("SELECT ");
        // When no column is named the list is "*", and the loop below adds nothing.
        if (columnNames.isEmpty()) {
            sb.append('*');
        }
        for (int i = 0; i < columnNames.size(); i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(Where.column(columnNames.get(i), dialect));
        }
        sb.append(" FROM ").append(Where.table(table, dialect)).append(where.toSQL(dialect));
        for (int i = 0; i < orderBy.size(); i++) {
            sb.append(i == 0 ? " ORDER BY " : ", ").append(orderBy.get(i));
        }
        return sb.toString();
    }

    /**
     * Runs the query; the caller closes the result and its statement (rs.getStatement()).
     */
    public ResultSet execute(Connection conn) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(toNormalSQLString());
        // On success the statement stays open, since closing it would also close the returned
        // ResultSet. It is closed here only when binding or executing fails.
        try {
            where.applyParameters(ps, 1);
            return ps.executeQuery();
        } catch (SQLException e) {
            ps.close();
            throw e;
        }
    }
}
