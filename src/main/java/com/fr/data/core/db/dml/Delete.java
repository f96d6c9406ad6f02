package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A DELETE of the rows of a table that match a Where (all rows for an empty Where).
 */
public class Delete {

    private final Table table;
    private final Where where;
    private final Dialect dialect;

    public Delete(Table table, Where where, Dialect dialect) {
        this.table = table;
        // A null Where becomes an empty one whose SQL is "", so every row is deleted and no
        // parameter is bound.
        this.where = where == null ? new Where() : where;
        this.dialect = dialect;
    }

    public String toSQL(Dialect dialect) {
        return "DELETE FROM " + Where.table(table, dialect) + where.toSQL(dialect);
    }

    public int execute(Connection conn) throws SQLException {
        return execute(conn, dialect);
    }

    /**
     * Runs the delete; returns the number of rows removed.
     */
    public int execute(Connection conn, Dialect dialect) throws SQLException {
        // The statement is closed in finally even when binding or executing throws. The Where
        // binds from index 1 because DELETE has no other parameters.
        PreparedStatement ps = conn.prepareStatement(toSQL(dialect));
        try {
            where.applyParameters(ps, 1);
            return ps.executeUpdate();
        } finally {
            ps.close();
        }
    }
}
