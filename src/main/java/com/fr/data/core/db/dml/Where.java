/*
 * Builds a statement's condition text and binds its values in two passes that must agree: toSQL
 * writes one "?" per value that Condition.parameters returns, and applyParameters binds those same
 * values in the same order from a given index. Conditions keep their insertion order and are
 * joined with AND. The static helpers column, table and setParameter are also used by Select,
 * Insert, Update and Delete, so every statement names columns and tables and converts values the
 * same way.
 */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * The condition part of a statement: column comparisons joined by AND, all values sent as
 * JDBC parameters.
 */
public class Where {

    /**
     * These codes index OPERATORS directly, so their values must stay 0 to 5 in the same order as
     * that array.
     */
    public static final int EQUAL = 0;
    public static final int NOT_EQUAL = 1;
    public static final int GREATER = 2;
    public static final int GREATER_EQUAL = 3;
    public static final int LESS = 4;
    public static final int LESS_EQUAL = 5;

    private static final String[] OPERATORS = {"=", "<>", ">", ">=", "<", "<="};

    private final List<Condition> conditions = new ArrayList<Condition>();

    public Where() {
    }

    /**
     * Adds "column op ?". A null value with EQUAL or NOT_EQUAL becomes IS [NOT] NULL; an array or
     * collection value with EQUAL or NOT_EQUAL becomes [NOT] IN (...).
     */
    public void addColumn(String columnName, int sqlType, int operator, Object value) {
        // Rejecting out-of-range codes here keeps OPERATORS[operator] in Condition.append from
        // throwing when the SQL is built later.
        if (operator < 0 || operator >= OPERATORS.length) {
            throw new IllegalArgumentException("Unknown operator: " + operator);
        }
        conditions.add(new Condition(columnName, sqlType, operator, value));
    }

    public boolean isEmpty() {
        return conditions.isEmpty();
    }

    /**
     * The SQL text starting with " WHERE ", or an empty string when there is no condition.
     */
    public String toSQL(Dialect dialect) {
        if (conditions.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder(" WHERE ");
        for (int i = 0; i < conditions.size(); i++) {
            if (i > 0) {
                sb.append(" AND ");
            }
            conditions.get(i).append(sb, dialect);
        }
        return sb.toString();
    }

    /**
     * Binds the condition values from the given parameter index on; returns the next free index.
     */
    public int applyParameters(PreparedStatement ps, int index) throws SQLException {
        // Walks the conditions in the same order toSQL appends them. Each element of a list
        // condition takes one index, and an IS [NOT] NULL condition takes none. For example, a = 1
        // and b IN (2, 3) bound from 1 use indexes 1, 2 and 3 and return 4.
        for (Condition condition : conditions) {
            for (Object value : condition.parameters()) {
                setParameter(ps, index++, condition.sqlType, value);
            }
        }
        return index;
    }

    /**
     * With no dialect the name goes out exactly as given, unquoted; the same rule applies to table
     * names below.
     */
    static String column(String name, Dialect dialect) {
        return dialect == null ? name : dialect.column2SQL(name);
    }

    static String table(Table table, Dialect dialect) {
        return dialect == null ? table.toString() : dialect.table2SQL(table);
    }

    /**
     * Binds one value as the given java.sql.Types type; dates become JDBC dates and timestamps,
     * text columns get the value's string form.
     */
    static void setParameter(PreparedStatement ps, int index, int sqlType, Object value) throws SQLException {
        // A null is bound through setNull under the declared type before any conversion is tried.
        if (value == null) {
            ps.setNull(index, sqlType);
            return;
        }
        switch (sqlType) {
            case Types.TIMESTAMP:
                // A plain java.util.Date becomes a Timestamp with the same millisecond time; a
                // value that is already a Timestamp passes through unchanged. DATE and TIME below
                // follow the same pattern.
                if (value instanceof java.util.Date && !(value instanceof Timestamp)) {
                    value = new Timestamp(((java.util.Date) value).getTime());
                }
                break;
            case Types.DATE:
                if (value instanceof java.util.Date && !(value instanceof java.sql.Date)) {
                    value = new java.sql.Date(((java.util.Date) value).getTime());
                }
                break;
            case Types.TIME:
                if (value instanceof java.util.Date && !(value instanceof java.sql.Time)) {
                    value = new java.sql.Time(((java.util.Date) value).getTime());
                }
                break;
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
            case Types.NCHAR:
            case Types.NVARCHAR:
            case Types.LONGNVARCHAR:
            case Types.CLOB:
                // Any non-string value for a text type is sent as String.valueOf, so Integer 42 is
                // bound as "42".
                if (!(value instanceof String)) {
                    value = String.valueOf(value);
                }
                break;
            default:
                // For every other type only a Character is converted, to its one-character String;
                // all other values reach setObject as they are.
                if (value instanceof Character) {
                    value = value.toString();
                }
        }
        ps.setObject(index, value, sqlType);
    }

    private static class Condition {
        private final String columnName;
        private final int sqlType;
        private final int operator;
        private final Object value;

        Condition(String columnName, int sqlType, int operator, Object value) {
            this.columnName = columnName;
            this.sqlType = sqlType;
            this.operator = operator;
            this.value = value;
        }

        private boolean isList() {
            // Only EQUAL and NOT_EQUAL expand an array or collection. With any other operator it
            // stays one value bound to one "?". A primitive array such as int[] is not an
            // Object[], so it is also a single value.
            return (value instanceof Object[] || value instanceof Collection)
                    && (operator == EQUAL || operator == NOT_EQUAL);
        }

        List<Object> parameters() {
            // A null with EQUAL or NOT_EQUAL gives no parameters because append writes IS [NOT]
            // NULL. With any other operator one null is bound to the "?" that append writes.
            if (value == null) {
                return operator == EQUAL || operator == NOT_EQUAL ? new ArrayList<Object>() : Arrays.asList((Object) null);
            }
            if (isList()) {
                return value instanceof Object[] ? Arrays.asList((Object[]) value) : new ArrayList<Object>((Collection) value);
            }
            return Arrays.asList(value);
        }

        void append(StringBuilder sb, Dialect dialect) {
            String col = column(columnName, dialect);
            if (value == null && (operator == EQUAL || operator == NOT_EQUAL)) {
                sb.append(col).append(operator == EQUAL ? " IS NULL" : " IS NOT NULL");
            } else if (isList()) {
                // This count must equal the number of values applyParameters binds, or the marks
                // and bindings fall out of step.
                int size = parameters().size();
                if (size == 0) {
                    // IN () matches nothing, NOT IN () matches everything.
                    sb.append(operator == EQUAL ? "1 = 0" : "1 = 1");
                    return;
                }
                sb.append(col).append(operator == EQUAL ? " IN (" : " NOT IN (");
                for (int i = 0; i < size; i++) {
                    sb.append(i == 0 ? "?" : ", ?");
                }
                sb.append(')');
            } else {
                // For example, GREATER on column age writes "age > ?".
                sb.append(col).append(' ').append(OPERATORS[operator]).append(" ?");
            }
        }
    }
}
