package com.fr.data.core.db.dialect;

import com.fr.base.StoreProcedureParameter;
import com.fr.data.core.db.ColumnInformation;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.handler.SQLTypeHandlerFactory;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import javax.transaction.NotSupportedException;

/**
 * Database-specific SQL generation and metadata access used by the data layer.
 */
public interface Dialect {
    /**
     * 设置外键约束的
     * 禁用
     */
    public static final int DISABLE_FOREIGN_KEY_CHECKS = 0;

    /**
     * 设置外键约束的
     * 启用
     */
    public static final int ENABLE_FOREIGN_KEY_CHECKS = 1;

    /**
     * A non-positive value, such as the base class's -1, means no fetch size is set.
     */
    int getFetchSize();

    /**
     * column2SQL
     *
     * @param colName colName
     * @return String
     */
    public String column2SQL(String colName);

    /**
     * column2SQL4WhereSQL
     *
     * @param colName 字段名
     * @param tag     tag
     * @return String
     */
    public String column2SQL4WhereSQL(String colName, int tag);

    /**
     * columnType2SQL
     *
     * @param type   type
     * @param length length
     * @return String
     */
    public String columnType2SQL(int type, String length);

    /**
     * table2SQL
     *
     */
    public String table2SQL(Table tableName);

    /**
     * getSchemas
     *
     * @param connection connection
     * @return String[]
     * @throws Exception Exception
     */
    public String[] getSchemas(Connection connection) throws Exception;

    /**
     * getTableProcedure
     *
     * @param connection java.sql.Connection
     * @param schemaName      schema
     * @param isReturnAllInfo 是否返回全部信息
     * @return TableProcedure[]
     * @throws Exception Exception
     */
    public TableProcedure[] getTableProcedure(Connection connection, String schemaName, boolean isReturnAllInfo)
            throws Exception;

    /**
     * getTableProcedure
     *
     * @param connection      com.fr.data.impl.Connection
     * @param sqlConnection   java.sql.Connection
     * @param schemaName      schema
     * @param isReturnAllInfo 是否返回全部信息
     * @return TableProcedure[]
     * @throws Exception Exception
     */
    public TableProcedure[] getTableProcedure(com.fr.data.impl.Connection connection, Connection sqlConnection,
                                              String schemaName, boolean isReturnAllInfo)
            throws Exception;


    /**
     * getProcedureList
     *
     * @param connection   connection
     * @param rs           rs
     * @param catalog      catalog
     * @param schemaAbbrev schemaAbbrev
     * @return TableProcedure[]
     */
    public TableProcedure[] getProcedureList(Connection connection, ResultSet rs, String catalog,
                                             String schemaAbbrev);


    /**
     * 返回序列语句
     *
     * @param connection Connection
     * @param schemaName schemaNameParam
     * @param seqName    seqName
     * @param tableName  tableName
     * @return String
     */
    public String createSequence(Connection connection, String schemaName, String seqName,
                                 String tableName);


    /**
     * 返回identity语句
     *
     * @param schema    schema
     * @param tableName tableName
     * @param type      type;
     * @return String
     * @throws Exception Exception
     */
    public String getIdentitySelectString(String schema, String tableName, int type) throws Exception;


    /**
     * setAutoCommit
     *
     * @param connection connection
     * @param autoCommit autoCommit
     * @throws SQLException SQLException
     */
    public void setAutoCommit(Connection connection, boolean autoCommit) throws SQLException;

    /**
     * support the limit string
     */
    public boolean supportsLimitOffset();

    /**
     * 获取limit sql语句
     *
     * @param sql    sql
     * @param offset offset
     * @param limit  limit
     * @return String
     */
    public String getLimitString(String sql, int offset, int limit);

    /**
     * 根据当前的sql 语句获取取行数的语句
     *
     * @param sql sql
     * @return String
     */
    public String getCountSql(String sql);


    /**
     * 判断是否是历史数据
     * connection, rowcount, table, column
     */
    public boolean isYearData(Connection connection, int rowcount, Table table, String column);


    /**
     * 返回quartz的的DRIVER_DELEGATE类
     *
     * @return String
     */
    public String quartzDelegateClass();

    /**
     * 测试数据库连接是否有效所使用的查询语句
     *
     * @return 有效的查询语句
     */
    public String defaultValidationQuery(Connection con);

    /**
     * 获取存储过程或者function的参数或者返回值
     *
     * @param connection    java.sql.Connection
     * @param sqlConnection sqlConnection
     * @param procedure     存储过程
     * @return StoreProcedureParameter[]
     */
    public StoreProcedureParameter[] getStoreProcedureDeclarationParameters(Connection connection,
                                                                            String sqlConnection, String procedure);

    /**
     * 构建SQL TypeHandlerFactory
     *
     * @return SQLTypeHandlerFactory
     */
    public SQLTypeHandlerFactory buildSQLTypeHandlerFactory();

    /**
     * SUPPORT CASCADE DELETE
     *
     * @return boolean
     */
    public boolean supportsCascadeDelete();


    /**
     * 构建external key
     *
     * @param constraintName            constraintName
     * @param foreignKey                foreignKey
     * @param referencedTable           referencedTable
     * @param primaryKey                primaryKey
     * @param referencesPrimaryKey      referencesPrimaryKey
     * @return String
     */
    public String buildForeignKeyString(String constraintName, String[] foreignKey,
                                        String referencedTable, String[] primaryKey,
                                        boolean referencesPrimaryKey);


    /**
     * if supports unique constraint in create alter table
     */
    public boolean supportsUniqueConstraintInCreateAlterTable();


    /**
     * if we support checking for unique violation constraint being thrown
     *
     * @return false
     */
    public boolean supportsUniqueViolationExceptionCheck();


    /**
     * Whether the target db exception is unique insert violation
     *
     * @param targetException target db exception
     * @return false
     */
    public boolean isUniqueViolationException(SQLException targetException);

    /**
     * 获取存储过程内容
     *
     * @param connection     java.sql.Connection
     * @param procedureName  存储过程名称
     * @param text           text
     * @return String
     */
    public String getStoreProcedureText(Connection connection, String procedureName, String text);

    /**
     * 是否支持获取存储过程的text
     *
     * @return boolean
     */
    public boolean isSupportFetchText();

    /**
     * 返回表的注释名
     *
     * @param conn   Connection
     * @param table  表名
     * @param schema schema
     * @return String 表的注释名
     */
    public String getTableCommentName(Connection conn, String table, String schema, String owner);

    /**
     * 返回表字段列表信息，以List对象存储
     *
     * @param conn   Connection
     * @param table  表名
     * @param schema schema
     * @return List
     */
    public List getTableFieldsInfor(Connection conn, String table, String schema, String owner);

    /**
     * value Obj
     *
     * @param value value
     * @param sqlType sqlType
     * @return Object
     */
    Object parseValue(Object value, int sqlType);


    /**
     * 创建 limit Statement
     *
     * @param conn Connection
     * @return Statement
     * @throws SQLException sql exception
     */
    public Statement createLimitUseStatement(Connection conn) throws SQLException;

    /**
     * 返回分页resultSet
     *
     * @param conn Connection
     * @param sourceConn sourceConn
     * @param stmt Statement
     * @param colNames colNames
     * @param schema schema
     * @param tableName tableName
     * @param condition condition
     * @param umi umi
     * @return resultSet
     * @throws SQLException sql exception
     */
    public ResultSet createLimitResultSet(final com.fr.data.impl.Connection conn, final Connection sourceConn,
                                          final Statement stmt, final String[] colNames, final String schema,
                                          final String tableName, final String condition, final long umi) throws SQLException;

    /**
     * 获取limit sql语句
     *
     * @param sql    sql语句
     * @param colNames    字段名
     * @param umi    条件值
     * @return sql语句
     * @throws NotSupportedException 不支持取limit sql
     */
    public String createLimitSQL(String sql, String[] colNames, long umi) throws NotSupportedException;

    /**
     * 取特定行
     *
     * @param sql    sql语句
     * @param umi    条件值
     * @return sql语句
     */
    public String getSpecificRowSql(String sql, int umi);

    /**
     * 取区间值
     *
     * @param sql    sql语句
     * @param umi_one    起始值
     * @param umi_two    终点值
     * @param colNames    字段名
     * @return sql语句
     */
    String getRowRangeSql(String sql, int umi_one, int umi_two, String[] colNames);

    /**
     * get topN row
     *
     * @param umi_two    行数
     * @param table Table
     * @return sql string
     * @throws NotSupportedException not support exception
     */
    String getTopNRowSql(int umi_two,  Table table) throws NotSupportedException;

    /**
     * 可以一边插入一边查询的数据类型
     *
     * @param line    数据条数
     * @return 是否
     */
    public boolean isSupportQueryWhileInsert(int line);

    /**
     * 获取字段列表信息
     * @param conn Connection
     * @param rs ResultSet
     * @param tableName 表名
     * @param schema schema
     * @param owner owner
     * @return ColumnInformation[]
     * @throws SQLException SQLException
     */
    public ColumnInformation[] getColumnInformation(Connection conn, ResultSet rs, String tableName, String schema, String owner) throws SQLException;

    /**
     * 设置数据库关联的外键约束
     *
     * @param conn   Connection
     * @param status 数值0、1 0表示设置为无效 1表示设置为可用
     */
    public void setForeignKeyChecks(Connection conn, int status);
}
