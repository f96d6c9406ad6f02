/*
 * Describes the six log tables as RecordTable objects whose initColumns list columns named by the
 * record classes' constants, and runs their DDL on a JDBC connection. generatorModuleTables asks
 * each table to create itself. generateIndexs then adds a log-time index to every table and a
 * template-name index where the flag is set. It skips tables the database does not have and
 * indexes whose name already exists. Call the table step first, because createIndex returns
 * silently for a missing table.
 */
package com.fr.record;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.AbstractTableObject;
import com.fr.data.core.db.tableObject.ColumnSize;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

/**
 * The tables of the log database (errors, runs, exports, prints, platform operations and
 * scheduled tasks) and their indexes, created when missing.
 */
public class RecordTables {

    /**
     * Width for names, IP addresses, users and the browser column.
     */
    private static final int SHORT_TEXT = 255;
    /**
     * Width for parameters, roles and SQL text.
     */
    private static final int LONG_TEXT = 2048;

    private final RecordTable[] tables = {
            new RecordTable(ErrorRecord.TABLE_NAME, false) {
                protected void initColumns() {
                    addColumn(ErrorRecord.TNAME_COLUMNNAME, ErrorRecord.TNAME_COLUMNTYPE, new ColumnSize(SHORT_TEXT));
                    addColumn(ErrorRecord.TYPE_COLUMNNAME, ErrorRecord.TYPE_COLUMNTYPE, new ColumnSize());
                    // Declared LONGVARCHAR here rather than with the record class's type, and
                    // given no size.
                    addColumn(ErrorRecord.SINFO_COLUMNNAME, Types.LONGVARCHAR, new ColumnSize());
                    // The width follows ErrorRecord.MAX_MSG_SIZE, so changing that constant
                    // changes the column this creates.
                    addColumn(ErrorRecord.MSG_COLUMNNAME, ErrorRecord.MSG_COLUMNTYPE, new ColumnSize(ErrorRecord.MAX_MSG_SIZE + 1));
                    addColumn(ErrorRecord.TRACE_COLUMNNAME, ErrorRecord.TRACE_COLUMNTYPE, new ColumnSize());
                    addColumn(ErrorRecord.LOGTIME_COLUMNNAME, ErrorRecord.LOGTIME_COLUMNTYPE, new ColumnSize());
                }
            },
            new RecordTable(ExecuteRecord.TABLE_NAME, true) {
                protected void initColumns() {
                    // Runs and exports get the same columns: the NTRecord set plus time, SQL,
                    // browser and memory.
                    addNTTColumns();
                }
            },
            new RecordTable(ExportRecord.TABLE_NAME, true) {
                protected void initColumns() {
                    addNTTColumns();
                }
            },
            new RecordTable(PrintRecord.TABLE_NAME, true) {
                protected void initColumns() {
                    // Prints get only the NTRecord columns.
                    addNTColumns();
                }
            },
            new RecordTable(FSRecord.TABLE_NAME, false) {
                protected void initColumns() {
                    addColumn(FSRecord.TNAME_COLUMNNAME, FSRecord.TNAME_COLUMNTYPE, new ColumnSize(SHORT_TEXT));
                    addColumn(FSRecord.SINFO_COLUMNNAME, Types.LONGVARCHAR, new ColumnSize());
                    addColumn(FSRecord.MSG_COLUMNNAME, Types.LONGVARCHAR, new ColumnSize());
                    addColumn(FSRecord.IP_COLUMNNAME, FSRecord.IP_COLUMNTYPE, new ColumnSize(SHORT_TEXT));
                    addColumn(FSRecord.USERNAME_COLUMNNAME, FSRecord.USERNAME_COLUMNTYPE, new ColumnSize(SHORT_TEXT));
                    addColumn(FSRecord.LOGTIME_COLUMNNAME, FSRecord.LOGTIME_COLUMNTYPE, new ColumnSize());
                }
            },
            new RecordTable(ScheduleRecord.TABLE_NAME, true) {
                protected void initColumns() {
                    // Reuses ErrorRecord's column names and adds cmd, matching the insert that
                    // ScheduleRecord builds.
                    addColumn(ErrorRecord.TNAME_COLUMNNAME, ErrorRecord.TNAME_COLUMNTYPE, new ColumnSize(SHORT_TEXT));
                    addColumn(ErrorRecord.TYPE_COLUMNNAME, ErrorRecord.TYPE_COLUMNTYPE, new ColumnSize());
                    addColumn(ErrorRecord.SINFO_COLUMNNAME, Types.LONGVARCHAR, new ColumnSize());
                    // Unlike the error table, msg here is LONGVARCHAR with no size.
                    addColumn(ErrorRecord.MSG_COLUMNNAME, Types.LONGVARCHAR, new ColumnSize());
                    addColumn(ErrorRecord.TRACE_COLUMNNAME, ErrorRecord.TRACE_COLUMNTYPE, new ColumnSize());
                    addColumn(ScheduleRecord.CMD_COLUMNNAME, Types.LONGVARCHAR, new ColumnSize());
                    addColumn(ErrorRecord.LOGTIME_COLUMNNAME, ErrorRecord.LOGTIME_COLUMNTYPE, new ColumnSize());
                }
            }
    };

    /**
     * Creates the record tables that do not exist yet.
     */
    public void generatorModuleTables(Connection conn) throws Exception {
        // Tables are handled in array order; an exception from one stops the tables after it.
        for (RecordTable table : tables) {
            table.createTable(conn);
        }
    }

    /**
     * Creates the missing indexes: every table on its log time (old records are deleted by it),
     * the tables of runs, exports, prints and tasks also on the template name.
     */
    public void generateIndexs(Connection conn) throws Exception {
        // The dialect is read once and used to quote every index statement.
        Dialect dialect = DBUtils.getDialect(conn);
        for (RecordTable table : tables) {
            // ErrorRecord's column names are used for every table, so each table's log-time and
            // template-name columns must carry those same names.
            createIndex(conn, dialect, table.getTable(), ErrorRecord.LOGTIME_COLUMNNAME);
            if (table.indexTemplateName) {
                createIndex(conn, dialect, table.getTable(), ErrorRecord.TNAME_COLUMNNAME);
            }
        }
    }

    private static void createIndex(Connection conn, Dialect dialect, Table table, String column) throws SQLException {
        // A null result means the table is not there, and no index is made.
        String stored = DBUtils.findTableName(conn, table);
        if (stored == null) {
            return;
        }
        String indexName = table.getName() + "_" + column;
        // getIndexInfo needs the table name as the database stores it, hence the looked-up name.
        // unique=false lists every index, and approximate=true accepts cached figures.
        ResultSet rs = conn.getMetaData().getIndexInfo(null, table.getSchema(), stored, false, true);
        try {
            while (rs.next()) {
                // Compared without case, because databases may store identifiers in upper or lower
                // case.
                if (indexName.equalsIgnoreCase(rs.getString("INDEX_NAME"))) {
                    return;
                }
            }
        } finally {
            // The result set is closed before the statement is opened.
            DBUtils.closeResultSet(rs);
        }
        Statement stmt = conn.createStatement();
        try {
            // For fr_exerecord and logtime this runs CREATE INDEX on fr_exerecord_logtime over
            // (logtime), with names quoted by the dialect.
            stmt.executeUpdate("CREATE INDEX " + dialect.column2SQL(indexName) + " ON " + dialect.table2SQL(table)
                    + " (" + dialect.column2SQL(column) + ")");
        } finally {
            DBUtils.closeStatement(stmt);
        }
    }

    /**
     * One record table; the helpers add the columns the NTRecord and NTTRecord inserts fill.
     */
    private abstract static class RecordTable extends AbstractTableObject {
        private final String name;
        /**
         * True for runs, exports, prints and schedules, which also get a template-name index.
         */
        private final boolean indexTemplateName;

        RecordTable(String name, boolean indexTemplateName) {
            this.name = name;
            this.indexTemplateName = indexTemplateName;
        }

        /**
         * Builds a new Table from the name on each call; createIndex uses it both for the name
         * lookup and for the DDL.
         */
        public Table getTable() {
            return new Table(name);
        }

        void addNTColumns() {
            addColumn(NTRecord.TNAME_COLUMNNAME, NTRecord.TNAME_COLUMNTYPE, new ColumnSize(SHORT_TEXT));
            addColumn(NTRecord.TYPE_COLUMNNAME, NTRecord.TYPE_COLUMNTYPE, new ColumnSize());
            addColumn(NTRecord.PARAM_COLUMNNAME, NTRecord.PARAM_COLUMNTYPE, new ColumnSize(LONG_TEXT));
            addColumn(NTRecord.IP_COLUMNNAME, NTRecord.IP_COLUMNTYPE, new ColumnSize(SHORT_TEXT));
            addColumn(NTRecord.USERNAME_COLUMNNAME, NTRecord.USERNAME_COLUMNTYPE, new ColumnSize(SHORT_TEXT));
            addColumn(NTRecord.USERROLE_COLUMNNAME, NTRecord.USERROLE_COLUMNTYPE, new ColumnSize(LONG_TEXT));
            addColumn(NTRecord.LOGTIME_COLUMNNAME, NTRecord.LOGTIME_COLUMNTYPE, new ColumnSize());
        }

        void addNTTColumns() {
            // NT columns come first, then the four NTT ones, so NTT tables begin with the NT
            // layout.
            addNTColumns();
            addColumn(NTTRecord.TIME_COLUMNNAME, NTTRecord.TIME_COLUMNTYPE, new ColumnSize());
            addColumn(NTTRecord.SQL_COLUMNNAME, NTTRecord.SQL_COLUMNTYPE, new ColumnSize(LONG_TEXT));
            addColumn(NTTRecord.BROWSER_COLUMNNAME, NTTRecord.BROWSER_COLUMNTYPE, new ColumnSize(SHORT_TEXT));
            addColumn(NTTRecord.MEMORY_COLUMNNAME, NTTRecord.MEMORY_COLUMNTYPE, new ColumnSize());
        }
    }
}
