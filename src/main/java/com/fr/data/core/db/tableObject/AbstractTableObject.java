package com.fr.data.core.db.tableObject;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dml.Table;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * A table the program owns, declared by its subclass through {@link #getTable()} and the columns
 * added in {@link #initColumns()}; it is created in the dialect of the database it goes to.
 */
public abstract class AbstractTableObject implements TableObject {

    private final List<Column> columns = new ArrayList<Column>();
    /**
     * Makes sure initColumns runs only once. It is read and set only inside the synchronized
     * createSQL.
     */
    private boolean columnsInited = false;

    /**
     * Declares the columns with {@link #addColumn}; called once, before the table is first
     * created.
     */
    protected abstract void initColumns();

    /**
     * Adds a column of a java.sql.Types type and a size (0 for none).
     */
    protected void addColumn(String name, int sqlType, ColumnSize size) {
        columns.add(new Column(name, sqlType, size == null ? new ColumnSize() : size));
    }

    /**
     * Creates the table when no table of that name (ignoring case) exists yet.
     */
    public void createTable(Connection conn) throws Exception {
        Table table = getTable();
        // An existing table is left as it is, even when its columns differ from the declared ones.
        if (DBUtils.findTableName(conn, table) != null) {
            return;
        }
        Statement stmt = conn.createStatement();
        try {
            stmt.executeUpdate(createSQL(DBUtils.getDialect(conn)));
        } catch (SQLException e) {
            // another connection may have created it in the meantime
            if (DBUtils.findTableName(conn, table) == null) {
                // Rethrown only when the table is still missing after the failed CREATE.
                throw e;
            }
        } finally {
            stmt.close();
        }
    }

    private synchronized String createSQL(Dialect dialect) {
        // Columns are declared lazily on the first create, under the lock, so concurrent creates
        // cannot add them twice.
        if (!columnsInited) {
            columnsInited = true;
            initColumns();
        }
        StringBuilder sb = new StringBuilder("CREATE TABLE ").append(dialect.table2SQL(getTable())).append(" (");
        for (int i = 0; i < columns.size(); i++) {
            Column column = columns.get(i);
            int size = column.size.getSize();
            // A size is passed only when positive; otherwise null leaves the length to the
            // dialect.
            String type = dialect.columnType2SQL(column.sqlType, size > 0 ? String.valueOf(size) : null);
            // Length types that the dialect wrote without a length get one. For example, VARCHAR
            // with size 0 becomes VARCHAR(255), and with size 50 becomes VARCHAR(50).
            if (type.indexOf('(') < 0 && needsLength(column.sqlType)) {
                type += "(" + (size > 0 ? size : 255) + ")";
            }
            sb.append(i == 0 ? "" : ", ").append(dialect.column2SQL(column.name)).append(' ').append(type);
        }
        return sb.append(')').toString();
    }

    private static boolean needsLength(int sqlType) {
        return sqlType == Types.CHAR || sqlType == Types.VARCHAR || sqlType == Types.NCHAR
                || sqlType == Types.NVARCHAR || sqlType == Types.BINARY || sqlType == Types.VARBINARY;
    }

    private static class Column {
        private final String name;
        private final int sqlType;
        private final ColumnSize size;

        Column(String name, int sqlType, ColumnSize size) {
            this.name = name;
            this.sqlType = sqlType;
            this.size = size;
        }
    }
}
