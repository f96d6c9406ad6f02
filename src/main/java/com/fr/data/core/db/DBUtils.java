package com.fr.data.core.db;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.base.StoreProcedureParameter;
import com.fr.data.core.db.dialect.AbstractDialect;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.HSQLDialect;
import com.fr.data.core.db.dialect.OracleDialect;
import com.fr.data.core.db.dml.Table;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.general.FRLogger;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * JDBC helpers: quiet closing, the embedded HSQLDB databases of the environment, charset
 * repair of text read from a database, column information and the dialect of a connection.
 */
public class DBUtils {

    private static final String HSQLDB_DRIVER = "org.hsqldb.jdbc.JDBCDriver";

    private DBUtils() {
    }

    /**
     * Closes the connection; null and errors are ignored.
     */
    public static void closeConnection(Connection conn) {
        if (conn != null) {
            try {
                conn.close();
            } catch (SQLException e) {
                // Close failures are logged only at debug level.
                FRLogger.getLogger().debug(e.getMessage());
            }
        }
    }

    /**
     * Closes the statement; null and errors are ignored.
     */
    public static void closeStatement(Statement stmt) {
        if (stmt != null) {
            try {
                stmt.close();
            } catch (SQLException e) {
                FRLogger.getLogger().debug(e.getMessage());
            }
        }
    }

    /**
     * Closes the result set; null and errors are ignored.
     */
    public static void closeResultSet(ResultSet rs) {
        if (rs != null) {
            try {
                rs.close();
            } catch (SQLException e) {
                FRLogger.getLogger().debug(e.getMessage());
            }
        }
    }

    /**
     * Repairs text that the driver decoded with the wrong charset: its characters are encoded
     * back with srcCharset and decoded with destCharset. When either name is blank or unknown,
     * the text is returned unchanged.
     */
    public static String changeCharset(String value, String srcCharset, String destCharset) {
        if (value == null || StringUtils.isBlank(srcCharset) || StringUtils.isBlank(destCharset)) {
            return value;
        }
        try {
            // Example: GBK text read as ISO-8859-1 is repaired with srcCharset "ISO-8859-1" and
            // destCharset "GBK". The bytes are recovered, then decoded correctly.
            return new String(value.getBytes(srcCharset), destCharset);
        } catch (UnsupportedEncodingException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return value;
        }
    }

    /**
     * The connection to an embedded HSQLDB database kept in the folder of that name in the
     * current environment (the working folder when no environment is set), e.g. "logdb" gives
     * the files logdb/logdb.*. The database is created on first connection.
     *
     * @param dbName    the name of the database and of its folder
     * @param logSizeMB how large, in megabytes, the database's change log grows before it is
     *                  written into the data files
     */
    public static JDBCDatabaseConnection getEmbeddedDB(String dbName, int logSizeMB) {
        Env env = FRContext.getCurrentEnv();
        // Without an environment the folder is relative to the working folder.
        String folder = env == null ? new File(dbName).getAbsolutePath() : StableUtils.pathJoin(env.getPath(), dbName);
        // Backslashes become slashes, so a Windows path gives a URL such as
        // file:C:/env/logdb/logdb.
        String path = new File(folder, dbName).getAbsolutePath().replace('\\', '/');
        // A log size of zero or less becomes 1 MB.
        String url = "jdbc:hsqldb:file:" + path + ";hsqldb.log_size=" + Math.max(logSizeMB, 1);
        return new JDBCDatabaseConnection(HSQLDB_DRIVER, url, "sa", "");
    }

    /**
     * The columns of a query result, read from its metadata.
     *
     * @param metaData  the result's metadata
     * @param schema    the schema of the table queried, may be null
     * @param tableName the table queried, may be null
     */
    public static ColumnInformation[] checkInColumnInformationByMetaData(ResultSetMetaData metaData, String schema, String tableName) throws SQLException {
        int count = metaData.getColumnCount();
        ColumnInformation[] columns = new ColumnInformation[count];
        // JDBC columns are numbered from 1 and the array from 0.
        for (int i = 1; i <= count; i++) {
            String name = metaData.getColumnLabel(i);
            // The label carries an alias given with AS. The plain name is used only when the label
            // is blank.
            if (StringUtils.isBlank(name)) {
                name = metaData.getColumnName(i);
            }
            int size = metaData.getPrecision(i);
            // Types without a precision report 0 or less; for those the display size is used.
            if (size <= 0) {
                size = metaData.getColumnDisplaySize(i);
            }
            columns[i - 1] = new ColumnInformation(name, metaData.getColumnType(i), metaData.getColumnTypeName(i), size);
        }
        return columns;
    }

    /**
     * The dialect for the database of the connection, told by the product name of its metadata:
     * HSQLDB, Oracle, or the generic dialect for any other.
     */
    public static Dialect getDialect(Connection conn) throws SQLException {
        String product = conn.getMetaData().getDatabaseProductName();
        // The name is lower-cased so the match ignores case. A null product name gives the generic
        // dialect.
        String name = product == null ? "" : product.toLowerCase();
        if (name.contains("hsql")) {
            return new HSQLDialect();
        }
        if (name.contains("oracle")) {
            return new OracleDialect();
        }
        return new AbstractDialect();
    }

    /**
     * The declared parameters of a stored procedure or function, in order, read from the JDBC
     * metadata; the name is tried as given and then in upper case. Return values are left out.
     *
     * @param catalog the catalog (for Oracle: the package), null for any
     * @param schema  the schema, null for any
     * @return the parameters; empty when the procedure is not found or the metadata fails
     */
    public static StoreProcedureParameter[] getProcedureParameters(Connection conn, String catalog, String schema, String procedure) {
        List<StoreProcedureParameter> list = new ArrayList<StoreProcedureParameter>();
        try {
            DatabaseMetaData md = conn.getMetaData();
            readProcedureParameters(md, catalog, schema, procedure, list);
            // The retry runs only when nothing was found and the name is not already upper case.
            // Catalog and schema are upper-cased too, for databases that store unquoted names in
            // upper case.
            if (list.isEmpty() && procedure != null && !procedure.equals(procedure.toUpperCase())) {
                readProcedureParameters(md, upper(catalog), upper(schema), procedure.toUpperCase(), list);
            }
        } catch (SQLException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
        return list.toArray(new StoreProcedureParameter[list.size()]);
    }

    private static void readProcedureParameters(DatabaseMetaData md, String catalog, String schema, String procedure,
                                                List<StoreProcedureParameter> list) throws SQLException {
        // "%" matches every parameter name.
        ResultSet rs = md.getProcedureColumns(catalog, schema, procedure, "%");
        try {
            while (rs.next()) {
                int schemaType;
                switch (rs.getShort("COLUMN_TYPE")) {
                    case DatabaseMetaData.procedureColumnIn:
                        schemaType = StoreProcedureParameter.IN;
                        break;
                    case DatabaseMetaData.procedureColumnOut:
                        schemaType = StoreProcedureParameter.OUT;
                        break;
                    case DatabaseMetaData.procedureColumnInOut:
                        schemaType = StoreProcedureParameter.INOUT;
                        break;
                    default:
                        // This continue skips to the next row. Return values, result columns and
                        // unknown kinds are left out.
                        continue;
                }
                list.add(new StoreProcedureParameter(rs.getString("COLUMN_NAME"), schemaType, rs.getInt("DATA_TYPE")));
            }
        } finally {
            // The result set is closed even when reading a row throws.
            rs.close();
        }
    }

    private static String upper(String name) {
        return name == null ? null : name.toUpperCase();
    }

    /**
     * The name a table is stored under in the database, compared ignoring case, or null when it
     * does not exist. The name is looked up as given, in upper case and in lower case.
     */
    public static String findTableName(Connection conn, Table table) throws SQLException {
        DatabaseMetaData md = conn.getMetaData();
        String name = table.getName();
        String schema = table.getSchema();
        // These are LIKE patterns, so "_" and "%" in a name act as wildcards. That is why each
        // result is checked again with equalsIgnoreCase.
        for (String pattern : new String[]{name, name.toUpperCase(), name.toLowerCase()}) {
            ResultSet rs = md.getTables(null, schema, pattern, null);
            try {
                while (rs.next()) {
                    String found = rs.getString("TABLE_NAME");
                    // The first table whose name matches wins.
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
}
