/*
 * Builds and runs one SQL write for a submit. execute evaluates each column's value through the
 * calculator, converts it to the type the table reports for that column, and gathers the key
 * columns into a WHERE. It then settles the kind (intelli becomes insert or update after a count
 * query), runs an Insert, Update or Delete, and finally hands the key values to the callback
 * recorder. The position of a column in the list ties together its value, its SQL type and its key
 * parameter. readXML and writeXML keep the config as attributes plus Column and CallBackRecord
 * children. clone gives the copy its own column list and a recorder bound to the copy.
 */
package com.fr.write.config;

import com.fr.data.core.db.dml.Delete;
import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Select;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.dml.Update;
import com.fr.data.core.db.dml.Where;
import com.fr.general.DateUtils;
import com.fr.general.FArray;
import com.fr.general.GeneralUtils;
import com.fr.script.Calculator;
import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.write.WriteException;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Which row of which table a submit writes, and how: each column takes a value (text, or a
 * formula or cell name evaluated in the submit's calculation); the key columns find the row.
 * The kind is "insert", "update" or "delete" the row, or "intelli": update the row when its
 * keys find it, else insert it. Saved as attributes (tableName, schema, type) and Column
 * elements (column, key, value or ColumnRow).
 */
public class DMLConfig implements XMLable {

    /**
     * Each constant is also an index into TYPE_NAMES, so the saved name of a kind is
     * TYPE_NAMES[type]; a new kind needs both changed together.
     */
    public static final int INTELLI = 0;
    public static final int INSERT = 1;
    public static final int UPDATE = 2;
    public static final int DELETE = 3;

    private static final String[] TYPE_NAMES = {"intelli", "insert", "update", "delete"};

    private String schema;
    private String tableName;
    private int type = INTELLI;
    /**
     * Order matters: columnTypes reads the types by position, so sqlTypes[i] and values[i] in
     * execute belong to columns.get(i).
     */
    private List<ColumnConfig> columns = new ArrayList<ColumnConfig>();
    /**
     * Starts as the shared NULLCallBackRecorder instance; writeXML and clone compare against this
     * instance by identity to tell whether a recorder was configured.
     */
    private CallBackRecord callBackRecord = NULLCallBackRecorder.SINGLETON;

    public DMLConfig() {
    }

    /**
     * Writes the row.
     *
     * @return the number of rows written
     * @throws WriteException if the config names no table, or an update or delete has no key
     */
    public int execute(Calculator c, Connection conn) throws Exception {
        // A name of only spaces is refused as well, before any SQL is built or any column is
        // evaluated.
        if (tableName == null || tableName.trim().isEmpty()) {
            throw new WriteException("The DML config names no table");
        }
        Table table = new Table(schema, tableName);
        // A single metadata query fetches the types of all columns before any value is converted.
        int[] sqlTypes = columnTypes(conn, table);
        Where keys = new Where();
        List<Object> keyValues = new ArrayList<Object>();
        Object[] values = new Object[columns.size()];
        for (int i = 0; i < values.length; i++) {
            ColumnConfig column = columns.get(i);
            // Key values are put in the WHERE after conversion, so the row is looked up with the
            // same typed value that would be written.
            values[i] = convert(column.evaluate(c), sqlTypes[i]);
            if (column.key) {
                keys.addColumn(column.name, sqlTypes[i], Where.EQUAL, values[i]);
                keyValues.add(values[i]);
            }
        }
        // Only insert can run without keys. An update or delete with no key column is refused,
        // while intelli falls back to insert. Example: type UPDATE with no keys throws "Can't
        // update rows of …"; type INTELLI with no keys inserts.
        int kind = type;
        if (kind != INSERT && keys.isEmpty()) {
            if (kind != INTELLI) {
                throw new WriteException("Can't " + TYPE_NAMES[kind] + " rows of " + table + " without key columns");
            }
            kind = INSERT;
        }
        // Intelli with keys counts the matching rows first: a count above 0 means update, 0 means
        // insert. The count and the write are separate statements on the caller's connection.
        if (kind == INTELLI) {
            kind = exists(conn, table, keys) ? UPDATE : INSERT;
        }
        int count;
        // An insert writes every column, key columns included.
        if (kind == INSERT) {
            Insert insert = new Insert(table);
            for (int i = 0; i < values.length; i++) {
                insert.addColumn(columns.get(i).name, sqlTypes[i], values[i]);
            }
            count = insert.execute(conn);
        } else if (kind == UPDATE) {
            Update update = new Update(table, keys, null);
            for (int i = 0; i < values.length; i++) {
                if (!columns.get(i).key) {
                    update.addColumn(columns.get(i).name, sqlTypes[i], values[i]);
                }
            }
            count = update.execute(conn);
        } else {
            // A delete uses only the keys; the other columns' values were evaluated above but are
            // not used.
            count = new Delete(table, keys, null).execute(conn);
        }
        // The recorder runs after any kind of write and gets the key values in column order. Its
        // return value is dropped here; getRecord() later returns what the recorder kept.
        callBackRecord.getRecord(conn, keyValues.toArray());
        return count;
    }

    /**
     * @return the record read back after the last write, empty when none
     */
    public Map getRecord() {
        return callBackRecord.getRecord();
    }

    /**
     * The java.sql.Types type of each column, read from the table.
     */
    private int[] columnTypes(Connection conn, Table table) throws SQLException {
        int[] types = new int[columns.size()];
        // With no columns, no query is sent and an empty array is returned.
        if (types.length == 0) {
            return types;
        }
        // This builds "SELECT a, b FROM table WHERE 1 = 0", which returns no rows but still
        // carries the result metadata. Result column i+1 (JDBC counts from 1) is columns.get(i).
        StringBuilder sql = new StringBuilder("SELECT ");
        for (int i = 0; i < types.length; i++) {
            sql.append(i == 0 ? "" : ", ").append(columns.get(i).name);
        }
        sql.append(" FROM ").append(table).append(" WHERE 1 = 0");
        // Try-with-resources closes the result set and then the statement, even if reading the
        // metadata fails.
        try (Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery(sql.toString())) {
            ResultSetMetaData meta = rs.getMetaData();
            for (int i = 0; i < types.length; i++) {
                types[i] = meta.getColumnType(i + 1);
            }
        }
        return types;
    }

    /**
     * Reports whether any row matches the keys, using a COUNT(*) query.
     */
    private static boolean exists(Connection conn, Table table, Where keys) throws SQLException {
        Select select = new Select(table, null);
        select.addColumnName("COUNT(*)");
        select.setWhere(keys);
        ResultSet rs = select.execute(conn);
        try {
            return rs.next() && rs.getInt(1) > 0;
        } finally {
            // The statement is taken before the result set is closed, because JDBC lets a closed
            // ResultSet refuse getStatement; both are closed whatever happens.
            Statement stmt = rs.getStatement();
            rs.close();
            stmt.close();
        }
    }

    /**
     * Turns a submitted value into one the column takes: empty text is NULL for columns other
     * than text, text becomes a number, date or boolean for such columns.
     */
    private static Object convert(Object value, int sqlType) {
        // Both Java null and the calculator's Primitive.NULL become SQL NULL.
        if (value == null || value == Primitive.NULL) {
            return null;
        }
        // An array contributes only its first element, which goes through the same rules; an empty
        // array gives NULL. Example: ["5"] for an INTEGER column becomes BigDecimal 5.
        if (value instanceof FArray) {
            FArray array = (FArray) value;
            value = array.length() == 0 ? null : array.elementAt(0);
            return convert(value, sqlType);
        }
        // Values that are not text, such as numbers or dates computed by formulas, pass unchanged.
        // Text bound for a text column also passes unchanged, without trimming.
        if (!(value instanceof String) || isText(sqlType)) {
            return value;
        }
        // Blank text means NULL only for columns that are not text. Example: "  " for a DATE
        // column becomes NULL, but stays "  " for a VARCHAR column.
        String text = ((String) value).trim();
        if (text.isEmpty()) {
            return null;
        }
        switch (sqlType) {
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT:
            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE:
            case Types.NUMERIC:
            case Types.DECIMAL:
                // Example: "12.50" becomes BigDecimal 12.50. Text that does not parse, such as
                // "abc", is passed on as text, and the driver deals with it.
                try {
                    return new BigDecimal(text);
                } catch (NumberFormatException e) {
                    return text;
                }
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
                // Text that DateUtils cannot turn into a date is passed on as text.
                Object date = DateUtils.object2Date(text, true);
                return date == null ? text : date;
            case Types.BIT:
            case Types.BOOLEAN:
                // Only "true" in any case, or "1", gives true; any other text, "yes" for instance,
                // gives false.
                return Boolean.valueOf("true".equalsIgnoreCase(text) || "1".equals(text));
            default:
                return text;
        }
    }

    /**
     * CLOB and NCLOB columns count as text too, so their values are neither trimmed nor converted.
     */
    private static boolean isText(int sqlType) {
        return sqlType == Types.CHAR || sqlType == Types.VARCHAR || sqlType == Types.LONGVARCHAR
                || sqlType == Types.NCHAR || sqlType == Types.NVARCHAR || sqlType == Types.LONGNVARCHAR
                || sqlType == Types.CLOB || sqlType == Types.NCLOB;
    }

    public void readXML(XMLableReader reader) {
        // Attributes pass: tableName and schema keep their current values when absent. The type
        // name is matched ignoring case and surrounding spaces, so " Update " sets UPDATE; an
        // unknown name leaves type as it was.
        if (reader.isAttr()) {
            tableName = reader.getAttrAsString("tableName", tableName);
            schema = reader.getAttrAsString("schema", schema);
            String typeName = reader.getAttrAsString("type", null);
            if (typeName != null) {
                for (int i = 0; i < TYPE_NAMES.length; i++) {
                    if (TYPE_NAMES[i].equalsIgnoreCase(typeName.trim())) {
                        type = i;
                    }
                }
            }
            return;
        }
        String tag = reader.getTagName();
        // A value attribute takes precedence over ColumnRow. A cell name on its own becomes a
        // formula, so ColumnRow "A1" gives "=A1". A missing column name is read as "".
        if ("Column".equals(tag)) {
            String value = reader.getAttrAsString("value", null);
            String cell = reader.getAttrAsString("ColumnRow", null);
            if (value == null && cell != null) {
                value = "=" + cell;
            }
            columns.add(new ColumnConfig(reader.getAttrAsString("column", ""), reader.getAttrAsBoolean("key", false), value));
        } else if ("CallBackRecord".equals(tag)) {
            // The recorder class is built with its no-argument constructor, then its prototype is
            // taken and bound to this config. Any failure (missing or null class name, class of
            // the wrong type) falls back to the shared instance.
            String className = reader.getAttrAsString("class", null);
            try {
                CallBackRecord recorder = (CallBackRecord) GeneralUtils.classForName(className).getDeclaredConstructor().newInstance();
                callBackRecord = recorder.getPrototype();
                callBackRecord.setDMLConfig(this);
            } catch (Exception e) {
                callBackRecord = NULLCallBackRecorder.SINGLETON;
            }
        }
    }

    /**
     * Writes the attributes and children into the element the caller has started.
     */
    public void writeXML(XMLPrintWriter writer) {
        if (tableName != null) {
            writer.attr("tableName", tableName);
        }
        if (schema != null) {
            writer.attr("schema", schema);
        }
        writer.attr("type", TYPE_NAMES[type]);
        for (ColumnConfig column : columns) {
            // Only a value attribute is written. A column read from ColumnRow "A1" is therefore
            // saved as value "=A1", and reads back as the same column.
            writer.startTAG("Column").attr("column", column.name);
            if (column.key) {
                writer.attr("key", true);
            }
            if (column.value != null) {
                writer.attr("value", column.value);
            }
            writer.end();
        }
        // Only the class name is saved; readXML rebuilds the recorder from it through
        // getPrototype.
        if (callBackRecord != NULLCallBackRecorder.SINGLETON) {
            writer.startTAG("CallBackRecord").attr("class", callBackRecord.getClass().getName()).end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        DMLConfig cloned = (DMLConfig) super.clone();
        // The copy gets its own list, but the ColumnConfig entries are shared; their fields are
        // final, so neither config can change them through the other.
        cloned.columns = new ArrayList<ColumnConfig>(columns);
        // The shared instance is kept as is. A configured recorder is replaced by a fresh
        // prototype bound to the clone, so each config's read-back follows its own writes.
        if (callBackRecord != NULLCallBackRecorder.SINGLETON) {
            cloned.callBackRecord = callBackRecord.getPrototype();
            cloned.callBackRecord.setDMLConfig(cloned);
        }
        return cloned;
    }

    public String toString() {
        // Gives text such as "UPDATE <table> [ID(key)==A1, NAME=x]".
        return TYPE_NAMES[type].toUpperCase(Locale.ROOT) + " " + new Table(schema, tableName) + " " + columns;
    }

    /**
     * A column of the write and where its value comes from.
     */
    private static final class ColumnConfig {

        private final String name;
        private final boolean key;
        /**
         * Text, or a formula (or cell name) after "="; null for NULL.
         */
        private final String value;

        ColumnConfig(String name, boolean key, String value) {
            this.name = name;
            this.key = key;
            this.value = value;
        }

        /**
         * Text without a leading "=" is returned as it is. A formula is evaluated by the
         * calculator, and becomes null when there is no calculator.
         */
        Object evaluate(Calculator c) throws UtilEvalError {
            if (value == null || !value.startsWith("=")) {
                return value;
            }
            return c == null ? null : c.evalValue(value);
        }

        public String toString() {
            return name + (key ? "(key)" : "") + "=" + value;
        }
    }
}
