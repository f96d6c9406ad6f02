/*
 * Holds the JDBC connection settings and a fixed array of ObjectTableMappers, and does the schema
 * work for sessions: getMapper resolves a class to its mapper, ensureTable creates a missing table
 * from the mapper's columns or adds the columns it lacks, and nextId hands out ids. Two static
 * caches keep per-URL state across instances: CHECKED holds table and column lists already
 * checked, and TYPE_NAMES the database's type names from getTypeInfo. Sessions made by
 * startSession call back into it for connections, table checks and ids.
 */
package com.fr.data.dao;

import com.fr.data.core.db.dml.Table;
import com.fr.data.impl.JDBCDatabaseConnection;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.JDBCType;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Object mapping on one JDBC database: holds the connection settings and the class-table
 * mappers, creates the mapped tables (and adds columns they miss) on first use, and starts
 * sessions.
 */
public class JDBCDataAccessObjectOperator {

    /**
     * Tables already checked, per database URL, so each is looked up once per run.
     */
    private static final Set<String> CHECKED = ConcurrentHashMap.newKeySet();
    /**
     * Per database URL, each java.sql.Types code mapped to the database's upper-cased type names
     * in getTypeInfo order; filled by the first column definition.
     */
    private static final Map<String, Map<Integer, List<String>>> TYPE_NAMES = new ConcurrentHashMap<String, Map<Integer, List<String>>>();

    private final JDBCDatabaseConnection connection;
    private final ObjectTableMapper[] mappers;

    public JDBCDataAccessObjectOperator(JDBCDatabaseConnection connection, ObjectTableMapper[] mappers) {
        this.connection = connection;
        // The array is cloned here and in getObjectTableMappers, so callers cannot change the
        // mapper list afterwards; null means no mappers.
        this.mappers = mappers == null ? new ObjectTableMapper[0] : mappers.clone();
    }

    public JDBCDatabaseConnection getDatabaseConnection() {
        return connection;
    }

    public ObjectTableMapper[] getObjectTableMappers() {
        return mappers.clone();
    }

    public DataAccessObjectSession startSession() {
        return new JDBCDAOSession(this);
    }

    /**
     * Creates the tables of all mappers and of their relation fields that are missing; true when
     * at least one table was created.
     */
    public boolean checkTables() throws Exception {
        // The session has no transaction, so each table check uses its own connection; |= keeps
        // checking after a creation so every table is looked at.
        JDBCDAOSession session = new JDBCDAOSession(this);
        boolean created = false;
        for (ObjectTableMapper mapper : mappers) {
            created |= session.ensureTable(mapper);
            for (RelationFCMapper relation : mapper.getRelationMappers()) {
                created |= relation.ensureTable(session, mapper.getObjClass());
            }
        }
        return created;
    }

    /**
     * The mapper of the class, else of its nearest mapped super class.
     */
    ObjectTableMapper getMapper(Class c) {
        // The exact class is tried first, then each super class in turn; e.g. with mappers for A
        // and B, where C extends B extends A, C gets B's mapper.
        for (ObjectTableMapper mapper : mappers) {
            if (mapper.getObjClass() == c) {
                return mapper;
            }
        }
        for (Class k = c == null ? null : c.getSuperclass(); k != null; k = k.getSuperclass()) {
            for (ObjectTableMapper mapper : mappers) {
                if (mapper.getObjClass() == k) {
                    return mapper;
                }
            }
        }
        throw new DAOException("No table mapped for " + (c == null ? null : c.getName()));
    }

    Connection createConnection() {
        try {
            return connection.createConnection();
        } catch (Exception e) {
            // The URL is added to the message to show which database failed.
            throw new DAOException("Cannot connect to " + connection.getURL() + ": " + e.getMessage(), e);
        }
    }

    private String key(Table table, List<CommonFieldColumnMapper> columns) {
        // The key is the URL, then the upper-cased table and column names joined by '|'; a mapper
        // whose column list changes gets a new key, so its table is checked again and new columns
        // are added.
        StringBuilder sb = new StringBuilder(String.valueOf(connection.getURL())).append('|')
                .append(table.toString().toUpperCase());
        for (CommonFieldColumnMapper column : columns) {
            sb.append('|').append(column.getColumnName().toUpperCase());
        }
        return sb.toString();
    }

    boolean isChecked(Table table, List<CommonFieldColumnMapper> columns) {
        return CHECKED.contains(key(table, columns));
    }

    /**
     * Creates the table when it does not exist, else adds the columns it lacks; true when the
     * table was created.
     */
    boolean ensureTable(Connection conn, Table table, List<CommonFieldColumnMapper> columns,
                        String[][] uniqueColumns, String[][] indexColumns) throws SQLException {
        String key = key(table, columns);
        // Checked again here because another session may have finished the same check since
        // isChecked ran.
        if (CHECKED.contains(key)) {
            return false;
        }
        DatabaseMetaData md = conn.getMetaData();
        String existing = findTable(md, table);
        boolean created = false;
        Statement stmt = conn.createStatement();
        try {
            if (existing == null) {
                String pk = null;
                StringBuilder sb = new StringBuilder("CREATE TABLE ").append(table).append(" (");
                for (int i = 0; i < columns.size(); i++) {
                    CommonFieldColumnMapper column = columns.get(i);
                    sb.append(i == 0 ? "" : ", ").append(columnDefinition(md, column));
                    if (column instanceof PrimaryKeyFCMapper) {
                        pk = column.getColumnName();
                        sb.append(" NOT NULL");
                    }
                }
                if (pk != null) {
                    sb.append(", PRIMARY KEY (").append(pk).append(')');
                }
                for (String[] unique : uniqueColumns == null ? new String[0][] : uniqueColumns) {
                    String cols = columnList(columns, unique);
                    // A unique set equal to the key column, compared ignoring case, is skipped
                    // because the primary key is unique already.
                    if (!cols.equalsIgnoreCase(pk)) {
                        sb.append(", UNIQUE (").append(cols).append(')');
                    }
                }
                sb.append(')');
                try {
                    stmt.executeUpdate(sb.toString());
                    created = true;
                } catch (SQLException e) {
                    // another session may have created it in the meantime
                    if (findTable(md, table) == null) {
                        throw e;
                    }
                }
                // Indexes are made only when this call created the table, named from the table
                // name plus "_IDX0", "_IDX1" and so on; if another session created it, none are
                // added here.
                int n = 0;
                for (String[] index : created && indexColumns != null ? indexColumns : new String[0][]) {
                    stmt.executeUpdate("CREATE INDEX " + table.getName() + "_IDX" + (n++) + " ON " + table
                            + " (" + columnList(columns, index) + ")");
                }
            } else {
                // For an existing table, columns are only ever added, never dropped or changed,
                // looked up under the stored name found by findTable.
                Set<String> names = new HashSet<String>();
                ResultSet rs = md.getColumns(null, table.getSchema(), existing, null);
                try {
                    while (rs.next()) {
                        names.add(rs.getString("COLUMN_NAME").toUpperCase());
                    }
                } finally {
                    rs.close();
                }
                for (CommonFieldColumnMapper column : columns) {
                    if (!names.contains(column.getColumnName().toUpperCase())) {
                        stmt.executeUpdate("ALTER TABLE " + table + " ADD COLUMN " + columnDefinition(md, column));
                    }
                }
            }
        } finally {
            stmt.close();
        }
        // Recorded only after success, so an exception leaves the table unchecked and the next
        // call tries again.
        CHECKED.add(key);
        return created;
    }

    /**
     * The stored name of the table, compared ignoring case, or null when it does not exist.
     */
    private static String findTable(DatabaseMetaData md, Table table) throws SQLException {
        String name = table.getName();
        // The name is tried as given, upper-case and lower-case, as databases store names in
        // different cases; getTables takes a pattern in which "_" matches any character, so each
        // hit is compared ignoring case.
        for (String pattern : new String[]{name, name.toUpperCase(), name.toLowerCase()}) {
            ResultSet rs = md.getTables(null, table.getSchema(), pattern, null);
            try {
                while (rs.next()) {
                    String found = rs.getString("TABLE_NAME");
                    if (found != null && found.equalsIgnoreCase(name)) {
                        return found;
                    }
                }
            } finally {
                rs.close();
            }
        }
        return null;
    }

    /**
     * Column names for field or column names, comma separated.
     */
    private static String columnList(List<CommonFieldColumnMapper> columns, String[] names) {
        StringBuilder sb = new StringBuilder();
        for (String name : names) {
            String column = name;
            for (CommonFieldColumnMapper c : columns) {
                // A name matches a field name exactly or a column name ignoring case; names
                // matching nothing are used as given.
                if (c.getFieldName().equals(name) || c.getColumnName().equalsIgnoreCase(name)) {
                    column = c.getColumnName();
                    break;
                }
            }
            sb.append(sb.length() == 0 ? "" : ", ").append(column);
        }
        return sb.toString();
    }

    /**
     * "name TYPE[(size)]", using the standard type name when the database knows it, else the
     * database's own name for that java.sql.Types code.
     */
    private String columnDefinition(DatabaseMetaData md, CommonFieldColumnMapper column) throws SQLException {
        int type = column.getSqlType();
        String name;
        try {
            // Codes that JDBCType does not know fall back to VARCHAR.
            name = JDBCType.valueOf(type).getName();
        } catch (IllegalArgumentException e) {
            name = "VARCHAR";
            type = Types.VARCHAR;
        }
        List<String> known = typeNames(md).get(type);
        // The standard name is kept when the database lists it for that code or lists nothing;
        // else the database's first name is used, e.g. only "FLOAT8" listed for Types.DOUBLE gives
        // FLOAT8.
        if (known != null && !known.isEmpty() && !known.contains(name)) {
            name = known.get(0);
        }
        int size = column.getColumnSize().getSize();
        switch (type) {
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.NCHAR:
            case Types.NVARCHAR:
            case Types.BINARY:
            case Types.VARBINARY:
                // Character and binary types need a length: a size of 0 or less becomes 255, so
                // VARCHAR with size 0 gives VARCHAR(255).
                name += "(" + (size > 0 ? size : 255) + ")";
                break;
            case Types.DECIMAL:
            case Types.NUMERIC:
                // DECIMAL and NUMERIC get a precision only when one is set; every other type gets
                // no size.
                if (size > 0) {
                    name += "(" + size + ")";
                }
                break;
            default:
        }
        return column.getColumnName() + " " + name;
    }

    private Map<Integer, List<String>> typeNames(DatabaseMetaData md) throws SQLException {
        String url = String.valueOf(connection.getURL());
        Map<Integer, List<String>> names = TYPE_NAMES.get(url);
        // Two threads may both fill the map for one URL; the later put replaces an equal map.
        if (names == null) {
            names = new ConcurrentHashMap<Integer, List<String>>();
            ResultSet rs = md.getTypeInfo();
            try {
                while (rs.next()) {
                    names.computeIfAbsent(rs.getInt("DATA_TYPE"), k -> new ArrayList<String>())
                            .add(rs.getString("TYPE_NAME").toUpperCase());
                }
            } finally {
                rs.close();
            }
            TYPE_NAMES.put(url, names);
        }
        return names;
    }

    /**
     * The next id for a table: one above the largest stored id and the base.
     */
    long nextId(Connection conn, Table table, String idColumn, long base) throws SQLException {
        Statement stmt = conn.createStatement();
        try {
            ResultSet rs = stmt.executeQuery("SELECT MAX(" + idColumn + ") FROM " + table);
            // MAX over an empty table is SQL NULL, which getLong reads as 0; so an empty table
            // with base 1000 gives 1001, and a maximum of 41 with base 0 gives 42.
            long max = rs.next() ? rs.getLong(1) : 0;
            return Math.max(max, base) + 1;
        } finally {
            stmt.close();
        }
    }
}
