/*
 * Supplies default SQL-dialect behaviour that subclasses override: quoting identifiers, reading
 * schemas, tables, procedures and column details through JDBC DatabaseMetaData, fetching procedure
 * source text, and building count, paging, top-N and foreign-key SQL strings. The quote fields
 * start null, so column2SQL and table2SQL return names unquoted until a subclass sets both. The
 * hooks getProcedureSql, getValueName, parseOtherValue and dealWithShowText return neutral
 * defaults here. getStoreProcedureText, isSupportFetchText and parseValue route through those
 * hooks, so a subclass enables procedure text or extra value conversion by overriding them.
 * Metadata methods either propagate SQLException or catch it and return whatever they collected
 * before the failure.
 */
package com.fr.data.core.db.dialect;

import com.fr.base.StoreProcedureParameter;
import com.fr.data.core.db.ColumnInformation;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.handler.DefaultSQLTypeHandlerFactory;
import com.fr.data.core.db.handler.SQLTypeHandlerFactory;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.stable.StringUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.transaction.NotSupportedException;

/**
 * Base implementation of Dialect; it is Serializable, so subclass state should stay serializable
 * too.
 */
public class AbstractDialect implements Dialect, Serializable {
    /**
     * Static and never assigned in this class, so getFetchSize returns -1 for every instance of
     * every dialect that does not override it.
     */
    private static int fetchSize = -1;
    /**
     * Both quote strings must be non-blank for quoting to happen; leaving either null makes
     * column2SQL and table2SQL pass names through as given.
     */
    protected String left_quote = null;
    protected String right_quote = null;

    public int getFetchSize() {
        return fetchSize;
    }

    /**
     * Blank names give null. Without quotes the name is returned untrimmed. With quotes "[" and
     * "]", " name " becomes "[name]" after trimming.
     */
    public String column2SQL(String colName) {
        if (StringUtils.isBlank(colName)) {
            return null;
        } else if (StringUtils.isBlank(left_quote) || StringUtils.isBlank(right_quote)) {
            return colName;
        } else {
            return left_quote + colName.trim() + right_quote;
        }
    }

    /**
     * tag is not read in this default, so WHERE-clause columns are quoted exactly like any other
     * column.
     */
    public String column2SQL4WhereSQL(String colName, int tag) {
        return column2SQL(colName);
    }

    /**
     * length is ignored here; the name comes only from the java.sql.Types code via TypeUtils.
     */
    public String columnType2SQL(int type, String length) {
        return TypeUtils.getTypeName(type);
    }

    /**
     * Null gives an empty string, not null. With quotes set, only the name is quoted and the
     * schema is prepended raw, e.g. schema s, name t, quote ` gives s.`t`.
     */
    public String table2SQL(Table tableName) {
        if (tableName == null) {
            return "";
        }

        if (StringUtils.isBlank(left_quote) || StringUtils.isBlank(right_quote)) {
            return tableName.toString();
        } else {
            StringBuffer sb = new StringBuffer();
            String schema = tableName.getSchema();

            if (!StringUtils.isBlank(schema)) {
                sb.append(schema).append('.');
            }

            sb.append(this.column2SQL(tableName.getName()));

            return sb.toString();
        }
    }

    /**
     * 获取所有schema
     *
     * @throws Exception if sql exception
     */
    public String[] getSchemas(Connection connection) throws Exception {
        DatabaseMetaData meta = connection.getMetaData();

        List schemaList = new ArrayList();

        // Schemas are listed only when the driver reports a non-blank schema term; otherwise the
        // result is an empty array.
        if (!StringUtils.isBlank(meta.getSchemaTerm())) {
            ResultSet rs = meta.getSchemas();

            while (rs.next()) {
                // Column 1 of getSchemas is TABLE_SCHEM; each name is trimmed before it is stored.
                schemaList.add(rs.getString(1).trim());
            }
        }

        return (String[]) schemaList.toArray(new String[schemaList.size()]);
    }

    /**
     * In this default only conn's metadata is used; the first connection argument and
     * isReturnAllInfo are not read.
     */
    public TableProcedure[] getTableProcedure(com.fr.data.impl.Connection connection,Connection conn, String schema,boolean isReturnAllInfo) throws Exception {
        if (conn == null) {
            throw new Exception("Cannot connect to database!");
        }

        List list = new ArrayList();
        String catalog = null;

        // The catalog is taken only when a schema is given; with a null schema both filters are
        // null, so getTables does not narrow by catalog or schema.
        if (schema != null) {
            // 获取当前catalog,它可能会根据连接创建方式改变
            catalog = conn.getCatalog();
        }

        DatabaseMetaData med = conn.getMetaData();
        String[] typeArr = {"TABLE"};
        ResultSet rs = null;
        // A failed lookup is retried once with the same arguments; if the retry also throws, the
        // SQLException propagates to the caller.
        try {
            rs = med.getTables(catalog, schema, "%", typeArr);
        } catch (SQLException e) {
            // 失败时再试一次
            rs = med.getTables(catalog, schema, "%", typeArr);
        }

        while (rs.next()) {
            // Per JDBC getTables, columns 2, 3 and 4 are TABLE_SCHEM, TABLE_NAME and TABLE_TYPE.
            list.add(new TableProcedure(rs.getString(2),
                    rs.getString(3), rs.getString(4), this));
        }
        rs.close();
        return (TableProcedure[]) list.toArray(new TableProcedure[list.size()]);
    }

    public TableProcedure[] getTableProcedure(Connection conn, String schema,boolean isReturnAllInfo) throws Exception {
        // Wraps the call with a fresh JDBCDatabaseConnection so both overloads share one lookup
        // path.
        return  this.getTableProcedure(new JDBCDatabaseConnection(),conn,schema,isReturnAllInfo);
    }

    /**
     * 获取存储过程列表，不包括存储过程返回值
     * @param conn 数据库连接。
     * @param rs 当前的结果集。
     * @return 存储过程
     */
    public TableProcedure[] getProcedureList(Connection conn, ResultSet rs, String catalog ,
                                String schemaName) {

        // The rs argument is overwritten by the getProcedures result. On SQLException the error is
        // logged and the procedures read so far are returned.
        List list = new ArrayList();

        try {
            DatabaseMetaData med = conn.getMetaData();
            rs = med.getProcedures(catalog, schemaName, "%");

            String procedureName = "";
            while (rs.next()) {
                procedureName = rs.getString(3);
                // Cuts at the last semicolon only when it is past position 0, e.g. "proc;1"
                // becomes "proc", while ";x" is kept whole.
                int index = procedureName.lastIndexOf(";");

                // 名称里可能带有;1 ;2..的后缀，去掉
                if (index > 0) {
                    procedureName = procedureName.substring(0, index);
                }

                // Column 2 of getProcedures is PROCEDURE_SCHEM; every entry is typed "PROCEDURE".
                list.add(new TableProcedure(rs.getString(2),
                        procedureName,
                        "PROCEDURE", this));
            }

            rs.close();
        } catch (SQLException e) {
            FRLogger.getLogger().errorWithServerLevel(e.getMessage(), e);
        }

        return (TableProcedure[]) list.toArray(new TableProcedure[list.size()]);
    }


    public boolean supportsUniqueConstraintInCreateAlterTable() {
        return true ;
    }

    /**
     * By default, unique violation checks are not supported
     *
     * @return false
     */
    public boolean supportsUniqueViolationExceptionCheck() {
        return false;
    }

    /**
     * Whether the target db exception is unique insert violation
     *
     * @param targetException target db exception
     * @return false
     */
    public boolean isUniqueViolationException(SQLException targetException) {
        return false;
    }

    /**
     * 获取存储过程的内容
     *
     * @param conn 数据库连接。
     * @param sql 存储过程名称，可带前缀，以"."分隔
     * @param text text
     * @return 存储过程
     */
    public String getStoreProcedureText(Connection conn, String sql, String text) {
        // The name is split on dots. Exactly three parts on an OracleDialect selects package mode,
        // which uses the middle part as package and the last as procedure; otherwise only the last
        // part is used, e.g. "s.p" queries "p".
        String[] arrStrings = sql.split("\\.");
        String procedureSql = "";
        String retStr = "";
        boolean isPacket = false;

        if (arrStrings.length == 3) {
            if (this instanceof OracleDialect) {
                isPacket = true;
            }

        }

        if (isPacket) {
            procedureSql = ((OracleDialect) this).getProcedureSql(arrStrings[arrStrings.length - 2], arrStrings[arrStrings.length - 1]);
        } else {
            procedureSql = getProcedureSql(arrStrings[arrStrings.length - 1]);
        }

        // An empty query from the getProcedureSql hook means this dialect cannot fetch text, so a
        // fixed message is returned instead of running SQL.
        if (StringUtils.isEmpty(procedureSql)) {
            return " Not Support Yet";
        }

        Statement stmt = null;
        ResultSet rs = null;
        String preRetStr = "";

        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(procedureSql);

            // The rows are appended in order, each read from the column named by getValueName, so
            // text spread over many rows comes back as one string.
            while (rs.next()) {
                preRetStr = rs.getString(getValueName());
                retStr = retStr + preRetStr;
            }

            // An empty result and an SQLException both produce "ERROR FETCHING...", so callers
            // cannot tell the two apart.
            if (StringUtils.isEmpty(retStr)) {
                retStr = "ERROR FETCHING...";
            }
        } catch (SQLException e) {
            return "ERROR FETCHING...";
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(stmt);
        }

        // Package text is trimmed down to the one procedure; any other text goes through the
        // dealWithShowText hook.
        if (isPacket) {
            return dealWithOraclePacakge(retStr, arrStrings);
        } else {
            return dealWithShowText(arrStrings[arrStrings.length - 1], retStr);
        }
    }

    private String dealWithOraclePacakge(String retStr, String[] arrStr) {
        // Both markers are searched case-insensitively, as "procedure <name>" and "end <name>",
        // with the name taken from the last dotted part.
        int start = retStr.toLowerCase().indexOf(
                "PROCEDURE ".toLowerCase() + arrStr[arrStr.length - 1].toLowerCase());
        int end = retStr.toLowerCase().indexOf("END ".toLowerCase() + arrStr[arrStr.length - 1].toLowerCase());

        // When the end marker exists, the slice keeps "END" but drops the trailing name and
        // appends ";", e.g. "PROCEDURE p IS ... END p;" gives "PROCEDURE p IS ... END;".
        if (end != -1) {
            return retStr.substring(start, end + "END".length()) + ";";
        }

        // Without an end marker, the text is cut at the next case-sensitive "PROCEDURE", or at the
        // package's last "END" when none follows. Any exception from this slicing yields an empty
        // string.
        try {
            String execProcedure = "";
            String contextString = retStr.substring(start + "PROCEDURE".length());
            int nextStart = contextString.indexOf("PROCEDURE");

            if (nextStart == -1) {
                int endOfPackage = retStr.lastIndexOf("END");
                execProcedure = retStr.substring(start, endOfPackage);
            } else {
                // The keyword is put back because contextString begins just after it.
                execProcedure = "PROCEDURE" + contextString.substring(0, nextStart);
            }

            return execProcedure;
        } catch (Exception e) {
        }

        return "";
    }

    /**
     * 处理要显示的存储过程内容，默认原样返回
     *
     * @param name 存储过程名称
     * @param show 实际得到的字符串
     * @return 处理后的字符串
     */
    public String dealWithShowText(String name, String show) {
        return show;
    }

    public String createSequence(Connection conn, String seqName,String schema, String tableName) {
        // Issues no SQL and returns tableName unchanged.
        return tableName;
    }

    public String getIdentitySelectString(String table, String column, int type) throws Exception {
        // Delegates to the no-argument form, which throws in this base class, so dialects without
        // an override reject identity lookups.
        return getIdentitySelectString();
    }

    public void setAutoCommit(Connection connection, boolean autoCommit) throws SQLException {
        connection.setAutoCommit(autoCommit);
    }

    public String getLimitString(String sql, int offset, int limit) {
        // Every call throws; a dialect that pages with a limit clause must override this.
        throw new UnsupportedOperationException("paged queries not supported");
    }

    /**
     * support the limit string
     */
    public boolean supportsLimitOffset() {
        return true;
    }

    public String getCountSql(String sql) {
        // Wraps the query as a derived table, e.g. "select a from t" becomes "SELECT COUNT(*) AS
        // rowcount FROM (select a from t) t"; a null query gives null.
        return sql == null ? null : "SELECT COUNT(*) AS rowcount FROM ("+sql+") t";
    }

    public boolean isYearData(Connection connection,int rowcount,Table table, String target) {
        return false;
    }

    public String quartzDelegateClass() {
        // Returns the delegate class only as a fully qualified name string.
        return "com.fr.third.org.quartz.impl.jdbcjobstore.StdJDBCDelegate";
    }

    /**
     * 初始化时，测试数据库连接是否有效时使用的查询语句
     *
     * @param conn 数据库连接
     * @return 连接有效性验证语句
     */
    public String defaultValidationQuery(Connection conn) {
        // An empty result means no query was found: either the driver lists no TABLE type or no
        // table has a non-blank name.
        Connection con = conn;
        String validationQuery = "";
        try {
            DatabaseMetaData md;
            md = con.getMetaData();
            //第一步：先试图取表
            ResultSet rs = md.getTableTypes();
            boolean hasTableType = false;
            while (rs.next()) {
                String tabletype = rs.getString("TABLE_TYPE");
                if ("TABLE".equals(tabletype)) {
                    hasTableType = true;
                    break;
                }
            }
            if (!hasTableType) {
                return validationQuery;
            }
            // The first named table wins. Its schema is prefixed unquoted, e.g. s.t gives "select
            // count(*) from s.t where 1 = 2", which matches no rows.
            rs = md.getTables(null, null, "%", new String[]{"TABLE"});
            while (rs.next()) {
                String tableName = rs.getString("TABLE_NAME");
                if (StringUtils.isNotBlank(tableName)) {
                    String schemaName = rs.getString("TABLE_SCHEM");
                    if (StringUtils.isNotBlank(schemaName)) {
                        tableName = schemaName + "." + tableName;
                    }
                    validationQuery = "select count(*) from " + tableName + " where 1 = 2";
                    FRLogger.getLogger().info("try ValidationQuery:" + validationQuery);
                    break;
                }
            }
        } catch (SQLException se) {
            // The connection passed in is closed on error and again in finally, so callers must
            // not use it after this method returns.
            try {
                if (con != null) {
                    con.close();
                    con = null;
                }
            } catch (SQLException ignore) {
            }
        } finally {
            try {
                if (con != null) {
                    con.close();
                    con = null;
                }
            } catch (SQLException e) {
            }
        }
        return validationQuery;
    }


    /**
     * 是否支持获取存储过程的text
     *
     * @return 默认不支持
     */
    public boolean isSupportFetchText() {
        // Probes the getProcedureSql hook with a fixed sample name; any non-empty query counts as
        // support.
        return !StringUtils.isEmpty(getProcedureSql("abc`bca"));
    }

    /**
     * 默认不支持返回表的注释名
     *
     * @param conn   Connection对象
     * @param table  表名
     * @param schema 对应schema
     * @return 默认返回空字符串
     */
    public String getTableCommentName(Connection conn, String table, String schema, String owner) {
        return "";
    }

    /**
     * 返回表字段的注释名, 字段名, 字段类型, 字段大小和是否是主键
     *
     * @param conn   Connection对象
     * @param table  表名
     * @param schema 对应schema
     * @return 返回列表
     */
    public List getTableFieldsInfor(Connection conn, String table, String schema, String owner) {
        List lst = new ArrayList();
        ResultSet rs = null;
        ResultSet fieldRs = null;

        try {
            // Primary-key names are collected first so that each column row can be flagged by a
            // set lookup.
            Set primaryKeys = new HashSet();
            DatabaseMetaData med = conn.getMetaData();

            // Both metadata lookups use the connection's current catalog; a null column pattern
            // asks the driver for all columns.
            rs = med.getPrimaryKeys(conn.getCatalog(), schema, table);

            while (rs.next()) {
                primaryKeys.add(rs.getString("COLUMN_NAME"));
            }

            fieldRs = med.getColumns(conn.getCatalog(), schema, table, null);

            while (fieldRs.next()) {
                // Each map holds column_name, column_comment, column_type (a java.sql.Types code),
                // column_size and column_key, plus DECIMAL_DIGITS only when the driver reports it.
                Map map = new HashMap();
                fieldRs.getString("COLUMN_NAME");
                String columnCommentName = fieldRs.getString("REMARKS");

                // Empty remarks are stored as null rather than "".
                if (StringUtils.isEmpty(columnCommentName)) {
                    columnCommentName = null;
                }

                map.put("column_name", fieldRs.getString("COLUMN_NAME"));
                map.put("column_comment", columnCommentName);
                map.put("column_type", new Integer(fieldRs.getInt("DATA_TYPE")));
                map.put("column_size", new Integer(fieldRs.getInt("COLUMN_SIZE")));
                map.put("column_key", primaryKeys.contains(fieldRs.getString("COLUMN_NAME")) ? true : false);

                if (fieldRs.getObject("DECIMAL_DIGITS") != null) {
                    map.put("DECIMAL_DIGITS", fieldRs.getInt("DECIMAL_DIGITS"));
                }

                lst.add(map);
            }
        } catch (SQLException ex) {
            // On SQLException the maps built before the failure are returned; both result sets are
            // still closed in finally.
            return lst;
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeResultSet(fieldRs);
        }

        return lst;
    }

    /**
     * 解析值
     * BIGINT,INTEGER类型的BigDecimal值转换为Long
     *
     * @param brv 要解析的值
     * @param sqlType sql类型
     */
    public Object parseValue(Object brv, int sqlType) {
        if (brv instanceof BigDecimal) {
            if (sqlType == Types.BIGINT || sqlType == Types.INTEGER) {
                // Only BIGINT and INTEGER values are narrowed; longValue drops any fraction, e.g.
                // 12.7 becomes 12. All other values reach the parseOtherValue hook unchanged, and
                // its default returns them as is.
                brv = new Long((((BigDecimal) brv).longValue()));
            }
        }
        return parseOtherValue(brv, sqlType);
    }

    public StoreProcedureParameter[] getStoreProcedureDeclarationParameters(Connection connection, String sql, String text) {
        return new StoreProcedureParameter[] {};
    }

    public SQLTypeHandlerFactory buildSQLTypeHandlerFactory() {
        // Every dialect that does not override this shares one factory instance.
        return DefaultSQLTypeHandlerFactory.getInstance();
    }

    public boolean supportsCascadeDelete() {
        return true;
    }

    public String buildForeignKeyString(String keyName, String[] foreignKey, String referencedTable, String[] primaryKey, boolean referencesPrimaryKey) {
        // Builds a fragment such as " add constraint fk1 foreign key (a) references t (x)"; the
        // leading space lets it follow an ALTER TABLE prefix.
        return new StringBuffer(30).append(" add constraint ")
                .append(keyName)
                .append(foreignKeyString(foreignKey, referencedTable,
                        primaryKey, referencesPrimaryKey))
                .toString();
    }

    protected String foreignKeyString(
            String[] foreignKey,
            String referencedTable,
            String[] primaryKey,
            boolean referencesPrimaryKey) {
        StringBuffer result = new StringBuffer()
                .append(" foreign key (")
                .append(StringUtils.join(", ", foreignKey))
                .append(") references ")
                .append(referencedTable);

        // When referencesPrimaryKey is true the target column list is omitted, so SQL falls back
        // to the referenced table's primary key.
        if (!referencesPrimaryKey) {
            result.append(" (")
                    .append(StringUtils.join(", ", primaryKey))
                    .append(')');
        }
        return result.toString();
    }


    protected int sql2ColumnTypeForProcedure(String sqlSentence) {
        if (sqlSentence == null) {
            return Types.VARCHAR;
        }
        // Order matters because matching is by substring: "VARCHAR2" hits CHAR, and "BIGINT" or
        // "INTEGER" hit INT before any decimal test. "DATETIME" maps to DATE, while null or
        // unmatched names such as "TIMESTAMP" fall back to VARCHAR.
        if (sqlSentence.toUpperCase().indexOf("CHAR") > -1 || sqlSentence.toUpperCase().indexOf("BIT") > -1) {
            return Types.VARCHAR;
        } else if (sqlSentence.toUpperCase().indexOf("INT") > -1) {
            return Types.INTEGER;
        } else if (isDecimalType(sqlSentence)) {
            return Types.DECIMAL;
        } else if (sqlSentence.toUpperCase().indexOf("DATE") > -1) {
            return Types.DATE;
        } else if (sqlSentence.toUpperCase().indexOf("BOOLEAN") > -1) {
            return Types.BOOLEAN;
        } else {
            return Types.VARCHAR;
        }
    }

    /**
     * 取得identity数据的类型
     *
     * @return String
     * @throws Exception 如果数据库不支持identity数据
     */
    protected String getIdentitySelectString() throws Exception {
        // Base behaviour for dialects without identity columns; subclasses override it to return
        // their select string.
        throw new Exception("Dialect does not support identity key generation");
    }

    // 返回值为存储过程参数的出入类型：OUT, IN, IN/OUT
    protected int sql2ParameterType(String type) {
        // Matching ignores case: "OUT" gives 2147483645, "IN" gives 2147483646 and "IN/OUT" gives
        // 2147483644. Any other text gets the same code as IN.
        if (ComparatorUtils.equals(type.toUpperCase(), "OUT")) {
            return 2147483645;
        } else if (ComparatorUtils.equals(type.toUpperCase(), "IN")) {
            return 2147483646;
        } else if (ComparatorUtils.equals(type.toUpperCase(), "IN/OUT")) {
            return 2147483644;
        }

        return 2147483646;
    }

    /**
     * 解析存储过程对应的参数
     * 解析字符串以参数分隔,去除多余空格
     *
     * @param parameterArr 参数字符串数组
     *
     * @return 存储过程的参数名称, 参数类型和参数的数据类型
     */
    protected List parameterToList(String[] parameterArr) {
        List lst = new ArrayList();
        for (int i = 0; i < parameterArr.length; i++) {
            // Splitting on single spaces leaves empty tokens between repeated spaces; those are
            // dropped, so "IN  name VARCHAR2" yields [IN, name, VARCHAR2].
            String[] oneParameterArr = parameterArr[i].trim().split(" ");
            //去掉数据中的空字符串,如: IN  name VARCHAR2 中间会存在一个空字符串
            List lstWithoutNull = new ArrayList();
            for (int j = 0; j < oneParameterArr.length; j++) {
                if (ComparatorUtils.equals(oneParameterArr[j], "")) {
                    continue;
                }
                lstWithoutNull.add(oneParameterArr[j].trim());
            }
            // Two tokens are read as name and data type with the IN code. Three or more are read
            // as direction, name and data type, ignoring the rest. Entries with fewer tokens are
            // skipped.
            if (lstWithoutNull.size() == 2) {
                lst.add(new StoreProcedureParameter(((String) lstWithoutNull.get(0)), 2147483646, sql2ColumnTypeForProcedure((String) lstWithoutNull.get(1))));
            } else if (lstWithoutNull.size() >= 2) {
                lst.add(new StoreProcedureParameter(((String) lstWithoutNull.get(1)), sql2ParameterType((String) lstWithoutNull.get(0)), sql2ColumnTypeForProcedure((String) lstWithoutNull.get(2))));
            }
        }

        return lst;
    }

    /**
     * Names the result column that getStoreProcedureText reads; the default is empty.
     */
    protected String getValueName() {
        return "";
    }

    /**
     * Empty means procedure text is unsupported; both getStoreProcedureText and isSupportFetchText
     * test this.
     */
    protected String getProcedureSql(String procedure) {
        return "";
    }

    protected String getProcedureParametersSql(String procedureName) {
        return "";
    }

    /**
     * Hook applied after the BigDecimal narrowing in parseValue; the default returns the value
     * unchanged.
     */
    protected Object parseOtherValue(Object brv, int sqlType) {
        return brv;
    }

    /**
     * Only reached after the CHAR, BIT and INT tests fail, so "DOUBLE PRECISION" or "NUMBER(10,2)"
     * map to DECIMAL here.
     */
    private boolean isDecimalType(String sqlSentence) {
        return sqlSentence.toUpperCase().indexOf("DECIMAL") > -1 || sqlSentence.toUpperCase().indexOf("NUMERIC") > -1 ||
               sqlSentence.toUpperCase().indexOf("DOUBLE") > -1 || sqlSentence.toUpperCase().indexOf("FLOAT") > -1 ||
               sqlSentence.toUpperCase().indexOf("NUMBER") > -1;
    }

    /**
     * 返回分页ResultSet
     *
     * @param conn         Connection
     * @param sourceConn   SQLConnection
     * @param stmt         Statement
     * @param colNames     参与同步的字段名称
     * @param schema       schema
     * @param tableName    表名
     * @param condition    数据过滤条件
     * @param row          currentRow
     * @return ResultSet
     */
    @Override
    public ResultSet createLimitResultSet(final com.fr.data.impl.Connection conn, final Connection sourceConn, final Statement stmt,
                                          final String[] colNames, final String schema, final String tableName,
                                          final String condition, final long row) throws SQLException {
        // The condition is appended raw after "where". The SQL goes through charset conversion
        // before it runs on the supplied statement; colNames and sourceConn are not read.
        Table table = new Table(schema, tableName);
        String sql = "select * from " + table2SQL(table);
        if (StringUtils.isNotBlank(condition)) {
            sql = sql + " where " + condition;
        }
        ResultSet rs = stmt.executeQuery(processCharset(sql, conn));
        // 游标移动到某行
        rs.absolute((int) row);

        return rs;
    }

    /**
     * 创建分页使用的Statement
     * @param conn         Connection
     *
     * @return Statement
     */
    @Override
    public Statement createLimitUseStatement(Connection conn) throws SQLException {
        // Scroll-sensitive and read-only, so createLimitResultSet can jump straight to a row with
        // absolute.
        return conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
    }

    protected String processCharset(String sql, final com.fr.data.impl.Connection conn) {
        String fromCharset = conn.getOriginalCharsetName();
        String toCharset = conn.getNewCharsetName();

        // Encodes with the new charset and decodes as the original one; the conversion only
        // happens when both names are non-blank.
        return getNewCharSet(toCharset,fromCharset,sql);
    }


    /**
     * 字符集转换为新的字符集
     * @param toCharset     新的字符集
     * @param fromCharset   原字符集名
     * @param sql           原文
     *
     * @return String 新文
     */
    private String getNewCharSet(String toCharset, String fromCharset, String sql) {
        // Null or empty SQL is returned as is. With toCharset "UTF-8" and fromCharset
        // "ISO-8859-1", each UTF-8 byte becomes one character. An unknown charset name is logged
        // and the SQL is returned unchanged.
        if (StringUtils.isEmpty(sql)) {
            return sql;
        }

        if (StringUtils.isNotBlank(toCharset) && StringUtils.isNotBlank(fromCharset)) {
            try {
                sql = new String(sql.getBytes(toCharset), fromCharset);
            } catch (UnsupportedEncodingException e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }

        return sql;
    }

    /**
     * Passes the charset names in the opposite roles to processCharset, reversing the direction of
     * the conversion.
     */
    protected String processCharsetDB2Server(String sql, final com.fr.data.impl.Connection conn) {
        String toCharset = conn.getOriginalCharsetName();
        String fromCharset = conn.getNewCharsetName();
        return getNewCharSet(toCharset,fromCharset,sql);
    }

    /**
     * 获取分页sql语句
     * @param sql 需改造成滚动游标的sql语句
     * @param colNames 数据集中列字段
     * @param umi 条件值
     * @return sql语句
     * @throws NotSupportedException 默认不支持
     */
    @Override
    public String createLimitSQL(String sql, String[] colNames, long umi) throws NotSupportedException {
        // Every call throws; dialects that can build row-keyed paging SQL override this.
        throw new NotSupportedException();
    }

    /**
     * 获取指定行的数据的sql语句，默认原样返回
     * @param sql 需改造成滚动游标的sql语句
     * @param umi 指定的行
     * @return sql语句
     */
    @Override
    public String getSpecificRowSql(String sql, int umi) {
        // The row index is ignored, so the whole query is returned.
        return sql;

    }

    @Override
    public String getRowRangeSql(String sql, int umi_one, int umi_two, String[] colNames) {
        // Both bounds and the column names are ignored in this default.
        return sql;
    }

    /**
     * 获取表的前n行数据的sql语句
     * @param umi_two    行数
     * @param table 表
     * @return sql语句
     */
    @Override
    public String getTopNRowSql(int umi_two, Table table) {
        // Uses TOP syntax, e.g. 10 and table t give "select top 10 * from t", with t quoted by
        // table2SQL.
        return "select top " + umi_two + " * from " + table2SQL(table);
    }

    /**
     * 是否可以一边插入一边查询
     * @param line 返回行数
     * @return 行数为正时返回true
     */
    public boolean isSupportQueryWhileInsert(int line) {
        // Zero or negative counts give false.
        return line > 0;
    }

    /**
     * 获取字段列表信息
     *
     * @param conn      Connection
     * @param rs        ResultSet
     * @param schema    schema
     * @param tableName 表名
     * @param owner     owner
     * @return ColumnInformation[]
     * @throws SQLException SQLException
     */
    public ColumnInformation[] getColumnInformation(Connection conn, ResultSet rs, String owner, String schema, String tableName) throws SQLException {
        // Reads only the result set's metadata together with schema and tableName; conn and the
        // third argument are not used.
        return DBUtils.checkInColumnInformationByMetaData(rs.getMetaData(), schema, tableName);
    }

    /**
     * 设置外键约束，默认不做任何处理
     *
     * @param conn   连接对象
     * @param status 数值1、0 1表示启用外键约束，0表示禁用外键约束
     */
    public void setForeignKeyChecks(Connection conn, int status) {
    }
}
