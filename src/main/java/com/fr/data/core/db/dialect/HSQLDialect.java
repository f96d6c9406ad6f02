package com.fr.data.core.db.dialect;

import com.fr.base.StoreProcedureParameter;
import com.fr.data.core.db.DBUtils;
import com.fr.general.FRLogger;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

/**
 * The dialect of HSQLDB. Names are left unquoted, so HSQLDB folds them to upper case and a table
 * created as fr_errrecord is found again as fr_errrecord or FR_ERRRECORD.
 */
public class HSQLDialect extends AbstractDialect {

    /**
     * The SQLSTATE that HSQLDB reports for a unique constraint violation.
     */
    private static final String SQLSTATE_UNIQUE_VIOLATION = "23505";

    public HSQLDialect() {
        this.left_quote = null;
        this.right_quote = null;
    }

    /**
     * Text and binary types get their length (255 when none is given), NUMERIC and DECIMAL a
     * precision when one is given; the other types keep their standard names.
     */
    public String columnType2SQL(int type, String length) {
        switch (type) {
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.NCHAR:
            case Types.NVARCHAR:
            case Types.BINARY:
            case Types.VARBINARY:
                // A length of "0" counts as none. (VARCHAR, "0") gets (255) after the type name,
                // and (VARCHAR, " 40 ") gets (40).
                return TypeUtils.getTypeName(type) + "(" + (isBlankLength(length) ? "255" : length.trim()) + ")";
            case Types.NUMERIC:
            case Types.DECIMAL:
                // The length is passed on trimmed, so "10,2" gives a precision and a scale.
                return isBlankLength(length) ? TypeUtils.getTypeName(type) : TypeUtils.getTypeName(type) + "(" + length.trim() + ")";
            case Types.LONGNVARCHAR:
                return "LONGVARCHAR";
            default:
                return TypeUtils.getTypeName(type);
        }
    }

    public String getLimitString(String sql, int offset, int limit) {
        // The first offset rows are skipped. Offset 20 with limit 10 gives rows 21 to 30.
        return sql + " LIMIT " + limit + " OFFSET " + offset;
    }

    public String quartzDelegateClass() {
        return "org.quartz.impl.jdbcjobstore.HSQLDBDelegate";
    }

    public boolean supportsUniqueViolationExceptionCheck() {
        return true;
    }

    public boolean isUniqueViolationException(SQLException targetException) {
        return targetException != null && SQLSTATE_UNIQUE_VIOLATION.equals(targetException.getSQLState());
    }

    /**
     * The parameters of a routine, read from the JDBC metadata; the name may be given as
     * "schema.name".
     */
    public StoreProcedureParameter[] getStoreProcedureDeclarationParameters(Connection connection, String sql, String text) {
        // The dot is escaped because split takes a regex. In "a.b.c" the schema is b, the part
        // before the name. Without a dot, schema is null, which matches any schema.
        String[] parts = sql.split("\\.");
        String schema = parts.length > 1 ? parts[parts.length - 2] : null;
        return DBUtils.getProcedureParameters(connection, null, schema, parts[parts.length - 1]);
    }

    /**
     * Turns the checking of foreign keys off (0) or on (1) for the whole database.
     */
    public void setForeignKeyChecks(Connection conn, int status) {
        Statement stmt = null;
        try {
            stmt = conn.createStatement();
            // This is set for the whole database, not just this connection. Any status other than
            // DISABLE_FOREIGN_KEY_CHECKS turns checks on.
            stmt.execute("SET DATABASE REFERENTIAL INTEGRITY " + (status == DISABLE_FOREIGN_KEY_CHECKS ? "FALSE" : "TRUE"));
        } catch (SQLException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        } finally {
            DBUtils.closeStatement(stmt);
        }
    }

    protected String getIdentitySelectString() {
        return "CALL IDENTITY()";
    }

    protected String getValueName() {
        return "ROUTINE_DEFINITION";
    }

    protected String getProcedureSql(String procedure) {
        // Quotes are doubled so the name stays one literal. The match ignores case.
        return "SELECT ROUTINE_DEFINITION FROM INFORMATION_SCHEMA.ROUTINES WHERE UPPER(ROUTINE_NAME) = UPPER('"
                + procedure.replace("'", "''") + "')";
    }

    private static boolean isBlankLength(String length) {
        // Null, blank and "0" all mean that no length was given.
        return length == null || length.trim().length() == 0 || "0".equals(length.trim());
    }
}
