package com.fr.data.core.db.dialect;

import com.fr.base.StoreProcedureParameter;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dml.Table;
import com.fr.general.FRLogger;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

/**
 * The dialect of Oracle: names in double quotes, Oracle's own column types, ROWNUM paging and
 * procedure text from ALL_SOURCE.
 */
public class OracleDialect extends AbstractDialect {

    /**
     * ORA-00001: unique constraint violated.
     */
    private static final int ERROR_UNIQUE_VIOLATION = 1;

    public OracleDialect() {
        this.left_quote = "\"";
        this.right_quote = "\"";
    }

    public String columnType2SQL(int type, String length) {
        // Null, blank and "0" all mean no length; text and binary types then get 255.
        boolean noLength = length == null || length.trim().length() == 0 || "0".equals(length.trim());
        switch (type) {
            case Types.CHAR:
            case Types.NCHAR:
                return "CHAR(" + (noLength ? "255" : length.trim()) + ")";
            case Types.VARCHAR:
            case Types.NVARCHAR:
                return "VARCHAR2(" + (noLength ? "255" : length.trim()) + ")";
            case Types.LONGVARCHAR:
            case Types.LONGNVARCHAR:
            case Types.CLOB:
            case Types.NCLOB:
                return "CLOB";
            case Types.BIT:
            case Types.BOOLEAN:
                // Booleans are stored as NUMBER(1), since the types here have no boolean.
                return "NUMBER(1)";
            case Types.TINYINT:
                // The digits cover each Java range: 127 needs 3, 32767 needs 5, 2147483647 needs
                // 10, and 9223372036854775807 needs 19.
                return "NUMBER(3)";
            case Types.SMALLINT:
                return "NUMBER(5)";
            case Types.INTEGER:
                return "NUMBER(10)";
            case Types.BIGINT:
                return "NUMBER(19)";
            case Types.NUMERIC:
            case Types.DECIMAL:
                return noLength ? "NUMBER" : "NUMBER(" + length.trim() + ")";
            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE:
                return "FLOAT";
            case Types.DATE:
                return "DATE";
            case Types.TIME:
            case Types.TIMESTAMP:
                // Oracle has no TIME type, so times are kept as TIMESTAMP.
                return "TIMESTAMP";
            case Types.BINARY:
            case Types.VARBINARY:
                return "RAW(" + (noLength ? "255" : length.trim()) + ")";
            case Types.LONGVARBINARY:
            case Types.BLOB:
                return "BLOB";
            default:
                return TypeUtils.getTypeName(type);
        }
    }

    /**
     * Rows offset+1 to offset+limit of the query, numbered with ROWNUM.
     */
    public String getLimitString(String sql, int offset, int limit) {
        // ROWNUM is assigned as rows are returned, so "ROWNUM > n" alone never matches. The inner
        // query keeps it as rownum_. Offset 20 with limit 10 gives ROWNUM <= 30 and rownum_ > 20,
        // which is rows 21 to 30. Each row also carries the extra rownum_ column.
        return "SELECT * FROM (SELECT row_.*, ROWNUM rownum_ FROM (" + sql + ") row_ WHERE ROWNUM <= "
                + (offset + limit) + ") WHERE rownum_ > " + offset;
    }

    public String getTopNRowSql(int umi_two, Table table) {
        // With no ORDER BY, which umi_two rows come back is not fixed.
        return "SELECT * FROM " + table2SQL(table) + " WHERE ROWNUM <= " + umi_two;
    }

    public String quartzDelegateClass() {
        return "org.quartz.impl.jdbcjobstore.oracle.OracleDelegate";
    }

    /**
     * Closes the connection, as the base version does, and gives Oracle's one-row query.
     */
    public String defaultValidationQuery(Connection conn) {
        // The caller must not use conn after this call, because it is closed here.
        try {
            if (conn != null) {
                conn.close();
            }
        } catch (SQLException e) {
            FRLogger.getLogger().debug(e.getMessage());
        }
        return "SELECT 1 FROM DUAL";
    }

    public boolean supportsUniqueViolationExceptionCheck() {
        return true;
    }

    public boolean isUniqueViolationException(SQLException targetException) {
        // Oracle's vendor error code is checked, not the SQLSTATE.
        return targetException != null && targetException.getErrorCode() == ERROR_UNIQUE_VIOLATION;
    }

    /**
     * The parameters of a procedure, read from the JDBC metadata. "a.b" names procedure b of
     * package a, "s.a.b" procedure b of package a in schema s.
     */
    public StoreProcedureParameter[] getStoreProcedureDeclarationParameters(Connection connection, String sql, String text) {
        // With two parts, the first is read as a package, not as a schema. A bare name leaves
        // package and schema null, which matches any.
        String[] parts = sql.split("\\.");
        String name = parts[parts.length - 1];
        String packageName = parts.length > 1 ? parts[parts.length - 2] : null;
        String schema = parts.length > 2 ? parts[parts.length - 3] : null;
        return DBUtils.getProcedureParameters(connection, packageName, schema, name);
    }

    protected String getValueName() {
        return "TEXT";
    }

    /**
     * The lines of a standalone procedure or function, in order.
     */
    protected String getProcedureSql(String procedure) {
        // Rows from every visible owner come back, grouped by owner and each group in line order.
        return "SELECT TEXT FROM ALL_SOURCE WHERE NAME = UPPER('" + quote(procedure)
                + "') AND TYPE IN ('PROCEDURE', 'FUNCTION') ORDER BY OWNER, LINE";
    }

    /**
     * The lines of the body of the package holding the procedure, in order; the procedure is cut
     * out of it afterwards.
     */
    protected String getProcedureSql(String packageName, String procedure) {
        return "SELECT TEXT FROM ALL_SOURCE WHERE NAME = UPPER('" + quote(packageName)
                + "') AND TYPE = 'PACKAGE BODY' ORDER BY OWNER, LINE";
    }

    /**
     * Turns Oracle's own date and time values into java.sql.Timestamp.
     */
    protected Object parseOtherValue(Object brv, int sqlType) {
        try {
            // Only the driver's own types are converted and every other value is returned as it
            // is. A failed conversion is logged and the original value is returned.
            if (brv instanceof oracle.sql.TIMESTAMP) {
                return ((oracle.sql.TIMESTAMP) brv).timestampValue();
            }
            if (brv instanceof oracle.sql.DATE) {
                return ((oracle.sql.DATE) brv).timestampValue();
            }
        } catch (SQLException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
        return brv;
    }

    private static String quote(String text) {
        // Null becomes an empty literal. Quotes are doubled so the name stays one literal.
        return text == null ? "" : text.replace("'", "''");
    }
}
