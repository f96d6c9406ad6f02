/*
 * Static helpers for the data layer: column lookup by name in a DataModel, SELECT text generation,
 * and result-set value reading with optional charset conversion. Values can be encoded as typed
 * strings and decoded back, and column names can be made unique. Data set names resolve to a
 * TableData or DataModel, including stored procedure result sets named procedure_resultset. Static
 * HashMap caches keyed by connection hold schema names and per-schema table, view and procedure
 * lists; getDatabaseSchema and getTables fill them lazily, and refreshSchema and refreshTables
 * replace or drop entries.
 */
package com.fr.data.core;

import com.fr.base.TableData;
import com.fr.base.TableDataNameObserver;
import com.fr.data.TableDataSource;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dml.Select;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.handler.SQLTypeHandler;
import com.fr.data.impl.Connection;
import com.fr.data.impl.storeproc.ProcedureDataModel;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.data.util.function.DataFunction;
import com.fr.file.DatasourceManager;
import com.fr.file.DatasourceManagerProvider;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;
import com.fr.general.GeneralUtils;
import com.fr.general.Inter;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;
import com.fr.stable.Primitive;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.jdbc.OracleTypes;

public class DataCoreUtils {
	
	/**
	 * Maps each connection to its array of schema names; a failed lookup stores nothing, so the
	 * next call retries.
	 */
	private static Map schemaMap = new HashMap();
	//table的缓存
	private static Map tableMap = new HashMap();
	//view的缓存
	private static Map viewMap = new HashMap();
	// procedure的缓存
	private static Map procedureMap = new HashMap();

	/**
	 * Upper bound on numeric suffixes: getOnlyColumnName tries _2 through _1199.
	 */
	private static final int NUM = 1200;
	
	private DataCoreUtils() {
		
	}

	/**
	 * 返回列名对应的索引
	 * 
	 * @param dataModel
	 *            表数据模型
	 * @param columnName
	 *            列名
	 * @return 列名对应的索引.
	 * @throws TableDataException
	 */
	public static int getColumnIndexByName(DataModel dataModel, String columnName) throws TableDataException {
		// Returns the first column whose name matches under tableDataColumnNameEquals, or -1 when
		// none does.
		int columnCount = dataModel.getColumnCount();

		for (int i = 0; i < columnCount; i++) {
			if (ComparatorUtils.tableDataColumnNameEquals(dataModel.getColumnName(i), columnName)) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * 将字符串转换为OracleType
	 * 
	 * @param columnTypeName
	 *            列类型名称
	 * @return 对应的类型代号
	 */
	public static int calculateOracleType(String columnTypeName) {
		try {
			// Reads the public static field of OracleTypes named by the upper-cased type name, so
			// "varchar" resolves the same as "VARCHAR".
			Field field = OracleTypes.class.getDeclaredField(columnTypeName.toUpperCase());

			return field.getInt(OracleTypes.class);
		} catch (Exception e) {
			// 未知类型名，返回默认值
		}

		// Any failure lands here, including an unknown name or a null argument (its toUpperCase
		// throws inside the try).
		return -10;
	}

	/**
	 * 根据Function返回其DisplayName
	 * 
	 * @param function
	 *            函数对象.
	 * @return 函数对象DisplayName.
	 */
	public static String getFunctionDisplayName(DataFunction function) {
		String displayName = "";

		if (function != null) {
			// The simple class name minus its trailing eight characters becomes the key: for a
			// class named com.x.SumFunction, start points after the last dot and end drops
			// "Function", giving the key "DataFunction-Sum".
			String functionName = function.getClass().getName();
			int start = functionName.lastIndexOf(".");

			if (start == -1) {
				start = 0;
			} else {
				start++;
			}

			StringBuffer sb = new StringBuffer("DataFunction-");

			int end = functionName.length() - "Function".length();
			sb.append(functionName.substring(start, end));

			// A null function yields "", not a lookup.
			displayName = Inter.getLocText(sb.toString());
		}

		return displayName;
	}

	/**
	 * 根据模式名\表名创建出一个SELECT语句<br>
	 * 即DB中的 select * from schemaName.tableName语句
	 * 
	 * @param schemaName
	 *            模式名
	 * @param tableName 表名
	 * @param dialect 数据库方言
	 * @return SELECT语句
	 */
	public static String createSelectSQL(String schemaName, String tableName, Dialect dialect) {
		return createSelectSQL(new Table(schemaName, tableName), null, dialect);
	}
	
	/**
	 * 根据模式名\表名创建出一个SELECT语句<br>
	 * 即DB中的 select * from schemaName.tableName语句
	 * 
	 * @param schemaName
	 *            模式名
	 * @param tableName 表名
	 * @return SELECT语句
	 */
	public static String createSelectSQL(String schemaName, String tableName) {
		return createSelectSQL(new Table(schemaName, tableName), null, null);
	}

	/**
	 * 根据表创建出一个SELECT语句<br>
	 * 即DB中的 select * from schemaName.tableName语句
	 * 
	 * @param table
	 *            表
	 * @param dialect 数据库方言
	 * @return SELECT语句
	 */
	public static String createSelectSQL(Table table, Dialect dialect) {
		return createSelectSQL(table, null, dialect);
	}

	/**
	 * 根据表和列名创建出一个SELECT语句
	 * 
	 * @param table
	 *            表
	 * @param columnNames 列名
	 * @param dialect 数据库方言
	 * @return SELECT语句
	 */
	public static String createSelectSQL(Table table, String[] columnNames, Dialect dialect) {
		Select select = new Select(table, dialect);

		// A null or empty columnNames adds no columns to the Select, and a null dialect is passed
		// through unchanged.
		int size = columnNames == null ? 0 : columnNames.length;
		for (int i = 0; i < size; i++) {
			select.addColumnName(columnNames[i]);
		}

		return select.toNormalSQLString();
	}

	public static Object getResultSetObject(ResultSet rs, int index, int curColumnType, String srcCharset, String destCharset, Dialect dialect, SQLTypeHandler typeHandler, boolean dbValueStoreThroughSession) throws SQLException {
		Object ob = getResultSetObject(rs, index, curColumnType, dialect, typeHandler);

		// Charset conversion happens only when the flag is set and the value is a String; the
		// converted string is returned directly.
		if (dbValueStoreThroughSession && ob instanceof String) {
			String value = (String) ob;

			return DBUtils.changeCharset(value, srcCharset, destCharset);
		}

		// A null database value becomes Primitive.NULL, so callers never receive Java null from
		// this path.
		return ob == null ? Primitive.NULL : ob;
	}
	
	public static TableData getClonedTableData(DatasourceManagerProvider manager, String name) throws Exception {
		return manager.getTableData(name);
	}

	public static Object getResultSetObject(ResultSet rs, int index, int curColumnType, Dialect dialect, SQLTypeHandler typeHandler) throws SQLException {
		// The type handler alone turns the column into a value, using the given column type and
		// index.
		return typeHandler.getValue(rs, curColumnType, index);
	}

	/**
	 * 将某个对象写成DictObject。<br>
	 * 
	 * 即写成object=**:format，其中format表示数据类型。<br>
	 * 
	 * 如果是字符串转换为String，如果是数字表示为Integer,Long,Double<br>
	 * 
	 * @param object
	 *            某对象
	 * @return DictObject字符串。
	 */
	public static String writeDictObject(Object object) {
		String value = null;

		// Null encodes as "null:null", which readDictObject turns back into null.
		if (object == null) {
			value = "null:null";
		} else if (object instanceof String) {
			// Strings get no type suffix, unlike every other handled type.
			value = (String) object;
		} else if (object instanceof Number) {
			if (object instanceof Integer) {
				value = object + ":I";
			} else if (object instanceof Long) {
				value = object + ":L";
			} else if (object instanceof Float) {
				value = object + ":F";
			} else if (object instanceof Double) {
				value = object + ":D";
			} else if (object instanceof BigInteger) {
				value = object + ":BI";
			} else if (object instanceof BigDecimal) {
				value = object + ":BD";
			} else {
				value = object.toString();
			}
		} else if (object instanceof Boolean) {
			value = object + ":B";
		} else if (object instanceof Date) {
			// Dates use DateUtils.DATEFORMAT2 and get ":DT", which readDictObject parses back with
			// DateUtils.object2Date.
			DateFormat f = DateUtils.DATEFORMAT2;

			value = f.format((Date) object) + ":DT";
		} else {
			value = object.toString();
		}

		return value;
	}

	/**
	 * 从字符串中读出某格式的对象。
	 * 
	 * @param value
	 *            字符串
	 * @return 经过转换的字符串
	 */
	public static Object readDictObject(String value) {

		Object ob = value;

		// Only values containing a colon are decoded; anything else, and any value with an unknown
		// suffix, is returned as the same string.
		if (value != null && value.matches(".*:.*")) {
			if (value.equals("null:null")) {
				return null;
			}

			try {
				// The suffix is cut off and the rest parsed: "42:I" gives Integer 42, "3.5:BD"
				// gives BigDecimal 3.5.
				if (value.endsWith(":I")) {
					ob = Integer.valueOf(value.substring(0, value.length() - 2));
				} else if (value.endsWith(":L")) {
					ob = Long.valueOf(value.substring(0, value.length() - 2));
				} else if (value.endsWith(":F")) {
					ob = Float.valueOf(value.substring(0, value.length() - 2));
				} else if (value.endsWith(":D")) {
					ob = Double.valueOf(value.substring(0, value.length() - 2));
				} else if (value.endsWith(":BI")) {
					ob = new BigInteger(value.substring(0, value.length() - 3));
				} else if (value.endsWith(":BD")) {
					ob = new BigDecimal(value.substring(0, value.length() - 3));
				}
			} catch (NumberFormatException e) {
				ob = value;
			}

			// These checks run outside the try, so "true:B" becomes Boolean.TRUE; Boolean.valueOf
			// gives false for any text other than true, ignoring case.
			if (value.endsWith(":B")) {
				ob = Boolean.valueOf(value.substring(0, value.length() - 2));
			} else if (value.endsWith(":DT")) {
				ob = DateUtils.object2Date(value.substring(0, value.length() - 3), true);
			}
		}
		return ob;
	}

	/**
	 * 获取数据模型的值
	 * 
	 * @param dm
	 *            数据模型
	 * @param row
	 *            行
	 * @param column
	 *            列
	 * @return 对应的值
	 */
	public static Object getTableDataValue(DataModel dm, int row, int column) {
		// Column -1 stands for the row number and anything below -1 yields null.
		if (column < -1) {
			return null;
		}

		try {
			// The row number is 1-based: row 0 yields Integer 1.
			return column == -1 ? new Integer(row + 1) : dm.getValueAt(row, column);
		} catch (TableDataException e) {
			// A read failure is logged and reported as null, so callers cannot tell it from a null
			// cell.
			FRLogger.getLogger().error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * 获取字段的名字，如果已存在，则append _2，_3 ...
	 * 
	 * @param columnNames
	 *            已存在的列
	 * @param ncm
	 *            指定列
	 * @return 唯一的列名
	 */
	public static String getOnlyColumnName(List columnNames, String ncm) {
		String columnName = ncm;
		// Spaces become underscores before the duplicate check, so "A B" is compared as "A_B".
		columnName = StableUtils.replaceAllString(columnName, " ", "_");
		if (columnNames.contains(columnName)) {
			// For existing names "A_B" and "A_B_2", input "A B" returns "A_B_3"; if every suffix
			// up to _1199 is taken, the loop ends and the base name is returned even though it
			// already exists.
			for (int j = 2; j < NUM; j++) {
				String changeColumnName = columnName + "_" + j;
				if (!columnNames.contains(changeColumnName)) {
					return changeColumnName;
				}
			}
		}
		return columnName;
	}

	/**
	 * 获取schemaName
	 * 
	 * @param connection 连接
	 * @return schemaNames 获取 
	 */
	public static String[] getDatabaseSchema(Connection connection) {
		String[] schemaNames = (String[]) schemaMap.get(connection);

		if (schemaNames == null) {
			try {
				// A null result is cached as an empty array so the provider is not asked again; an
				// exception is logged and null is returned without caching.
				schemaNames = GeneralContext.getEnvProvider().getTableSchema(connection);
				if(schemaNames == null){
					schemaNames = new String[0];
				}

				schemaMap.put(connection, schemaNames);
			} catch (Exception e) {
				FRLogger.getLogger().error(e.getMessage(), e);
			}
		}

		return schemaNames;
	}

	/**
	 * 刷新schema
	 * @param connection 连接
	 */
	public static void refreshSchema(Connection connection) {
		// Always queries the provider and overwrites the cached entry; on failure the previous
		// entry stays.
		try {
			String[] schemaNames = GeneralContext.getEnvProvider().getTableSchema(connection);
			if(schemaNames == null){
				schemaNames = new String[0];
			}
			schemaMap.put(connection, schemaNames);
		} catch (Exception e) {
			FRLogger.getLogger().error(e.getMessage(), e);
		}
	}

	/**
	 * 获取数据库中某吧table信息
	 * 如果缓存中存在则从缓存中取
	 * 缓存中不存在则从数据库中取
	 * @param connection 连接
	 * @param type       类型
	 * @param schemaName 模式名
	 * @param selector   是否取全部表
	 * @return 表
	 * @throws Exception
	 */
	public static TableProcedure[] getTables(Connection connection, String type, String schemaName, boolean selector) throws Exception {
		// tableMap is emptied on each call, so TABLE lookups always query the provider, while VIEW
		// and PROCEDURE entries persist until refreshTables removes them.
		tableMap.clear();
		Map tables = null;
		if (ComparatorUtils.equals(type, "TABLE")) {
			tables = tableMap;
		} else if (ComparatorUtils.equals(type, "VIEW")) {
			tables = viewMap;
		} else if (ComparatorUtils.equals(type, "PROCEDURE")){
			tables = procedureMap;
		} else{
			// Any type other than TABLE, VIEW or PROCEDURE returns null rather than an empty
			// array.
			return null;
		}
		// The provider is asked for "ALLTABLE" instead of "TABLE" when selector is set, but the
		// result is cached under the same schema key either way.
		if(selector && ComparatorUtils.equals(type, "TABLE")){
			type = "ALLTABLE";
		}
		Map schemas = (Map) tables.get(connection);
		TableProcedure[] tpns = null;

		// The cache has two levels, connection to schema name to array; a null from the provider
		// is stored as an empty array.
		if (schemas == null) {
			schemas = new HashMap();

			tpns = (TableProcedure[]) GeneralContext.getEnvProvider().getTableProcedure(connection, type, schemaName);
			if(tpns == null){
				tpns = new TableProcedure[0];
			}

			schemas.put(schemaName, tpns);
			tables.put(connection, schemas);
		} else {
			tpns = (TableProcedure[]) schemas.get(schemaName);

			if (tpns == null) {
				tpns = (TableProcedure[]) GeneralContext.getEnvProvider().getTableProcedure(connection, type, schemaName);

				if(tpns == null){
					tpns = new TableProcedure[0];
				}
				schemas.put(schemaName, tpns);
				tables.put(connection, schemas);
			}
		}

		return tpns;
	}

	/**
	 * 获取存储过程集合
	 * @param connection 连接
	 * @param names      存储过程名
	 * @param oracle     是否oracle
	 * @param selector   选择器
	 * 
	 * @return 存储过程集合
	 */
	public static List getProcedures(Connection connection, String[] names,boolean oracle,boolean selector)throws Exception {
		// The procedure cache is emptied before it is read.
		procedureMap.clear();
		Map procedures = (Map) procedureMap.get(connection);
		List proceduresList = null;

		if (procedures == null) {
			// The provider's list is returned as-is and is not stored in procedureMap here.
			proceduresList = GeneralContext.getEnvProvider().getProcedures(connection, names, oracle, selector);
		} else {
			proceduresList = new ArrayList();
			if (names.length > 0) {
			    for(String name :names) {
				TableProcedure[] tpns = (TableProcedure[]) procedures.get(name);
				proceduresList.add(tpns);
			    }
			} else {
			    Set proceduresSets = procedures.entrySet();
			    for(Object proceduresSet : proceduresSets) {
				Map.Entry entry = (Map.Entry)proceduresSet;
				 proceduresList.add(entry.getValue());
			    } 
			}
		}
		return proceduresList;
	}

	/**
	 * Stores a schema map for the connection, with the same shape getTables builds: schema name to
	 * TableProcedure array.
	 */
	public static void putProcedureMap(Connection connection, Map schemas) {
	    procedureMap.put(connection, schemas);
	}

	public static TableProcedure[] getTableProcedureOfStoreProcedure(DatabaseMetaData metaDatas, String schemeName, String schemeRows, boolean oracle) throws Exception {
		ResultSet rst = null;
		List<TableProcedure> tableList = new ArrayList<TableProcedure>();
		try {
			// The first two arguments go to JDBC getProcedures as catalog and schema pattern, and
			// "%" matches every procedure name.
			rst = metaDatas.getProcedures(schemeName, schemeRows, "%");
			while (rst.next()) {
				// Column 3 is PROCEDURE_NAME; a trailing ";n" overload suffix is cut, so "P;1"
				// becomes "P", while a ';' at index 0 is kept.
				String procedureName = rst.getString(3);
				int index = procedureName.lastIndexOf(";");
				if (index > 0) {
					procedureName = procedureName.substring(0, index);
				}
				String catalog = rst.getString(1);
				// For Oracle, a catalog without a backslash is prefixed: catalog "PKG" and name
				// "P" give "PKG.P".
				if (oracle && catalog != null && catalog.indexOf("\\") == -1) {
					procedureName = catalog + "." + procedureName;
			    }
				// The entry takes column 2 (PROCEDURE_SCHEM) as its schema and is typed
				// "PROCEDURE".
				tableList.add(new TableProcedure(rst.getString(2), procedureName, "PROCEDURE", null));
			}
			rst.close();
		} catch (SQLException e) {
			// On an SQL error the procedures read so far are still returned.
			FRLogger.getLogger().errorWithServerLevel(e.getMessage(), e);
		}
		TableProcedure[] tps = new TableProcedure[tableList.size()];
		return tableList.toArray(tps);
	}

	/**
	 * 刷新table。
	 * @param connection 数据库连接
	 * @param type TABLE 表 VIEW 视图 PROCEDURE 存储过程
	 * @param schemaName 模式名
	 */
	public static void refreshTables(Connection connection, String type, String schemaName) {
		Map tables = null;
		if (ComparatorUtils.equals(type, "TABLE")) {
			tables = tableMap;
		} else if (ComparatorUtils.equals(type, "VIEW")) {
			tables = viewMap;
		} else if (ComparatorUtils.equals(type, "PROCEDURE")){
			tables = procedureMap;
		} else{
			return;
		}
		// Only the one schema entry is dropped, so the next getTables call for it queries the
		// provider again; unknown types or uncached connections are left alone.
		Map schemas = (Map) tables.get(connection);
		if (schemas == null) {
			return;
		}

		schemas.remove(schemaName);
	}

	public static TableData getTableData(Calculator calc, String tbName){
		// A null calculator or blank name yields null without consulting any source.
		if(calc == null || StringUtils.isBlank(tbName)){
			return null;
		}
		
		TableData tableData = null;
		// The calculator's own TableDataSource takes precedence; the global DatasourceManager is
		// used only when it has no such name.
		TableDataSource tableDataSource = (TableDataSource)calc.getAttribute(TableDataSource.class);
		if(tableDataSource != null){
			tableData = tableDataSource.getTableData(tbName);
		}
		if(tableData == null){
			DatasourceManagerProvider instance = DatasourceManager.getProviderInstance();
			try {
				tableData = DataCoreUtils.getClonedTableData(instance, tbName);
			} catch (Exception e) {
				FRLogger.getLogger().error(e.getMessage(),e);
			}
		}
		
		return tableData;
	}
	
	public static DataModel getLiveDataModel(Calculator calculator, String dsName) {
		DataModel dm = null;
		// A TableData that builds a non-null model wins; otherwise the name is resolved as a
		// stored procedure or one of its result sets.
		TableData td = getTableData(calculator, dsName);

		if (td != null) {
			dm = td.createDataModel(calculator, dsName);
			if (dm != null) {
				return dm;
			}
		}

		DatasourceManagerProvider instance = DatasourceManager.getProviderInstance();
 
		List proNames = instance.getProcedureNames();
		boolean isProcdureName = instance.isProcedureName(dsName);
		StoreProcedure sp = instance.getProcedure(dsName);
		String lastName = dsName;

		// 名称形如 存储过程名_结果集名 时，逐级找出存储过程名
		if (!isProcdureName) {
			String[] pName = dsName.split("_");
			StringBuffer ns = new StringBuffer();

			for (int i = 0; i < pName.length; i++) {
				if (i == 0) {
					ns.append(pName[i]);
				} else {
					ns.append("_" + pName[i]);
				}

				if (proNames.contains(ns.toString())) {
					lastName = ns.toString();
					sp = instance.getProcedure(ns.toString());

					break;
				}
			}
		}

		if (sp == null) {
			// Falls back to the manager's own data-set-name lookup; without a match the shared
			// empty model is returned.
			sp = instance.getProcedureBy_dsName(dsName);
		}

		if (sp == null) {
			return DataModel.EMPTY_DATAMODEL;
		}

		ProcedureDataModel[] pdms = sp.creatDataModel(calculator);
		int size = pdms.length;

		if (size > 0) {
			// A plain procedure name yields its first result set; otherwise the set whose name
			// completes "lastName_" to dsName is used, so "my_proc_rs" picks the set named "rs".
			if (isProcdureName) {
				dm = pdms[0];
			} else {
				for (int i = 0; i < size; i++) {
					ProcedureDataModel pdm = pdms[i];

					if (ComparatorUtils.equals(lastName + "_" + pdm.getName(), dsName)) {
						dm = pdm;

						break;
					}
				}
			}
		}

		// Null is returned when the procedure yields no result sets or none matches the suffix.
		return dm;
	}
	
	/**
	 * 取当前层指定表、模板的指定字段值下的所有值
	 * @param context 数据集来源
	 * @param currentTableName 数据集名
	 * @param currentColumninfo 列名
	 * @return string[]
	 */
	public static String[] getColValuesInData(TableDataSource context, String currentTableName, String currentColumninfo) {
		Object dm = null;
		String[] retVal2 = null;
		List<String> retVal = new ArrayList<String>();
		// The name is looked up in the given context first, then in the global DatasourceManager;
		// context must not be null.
		TableData tableData = context.getTableData(currentTableName);
		if(tableData == null){
			DatasourceManagerProvider instance = DatasourceManager.getProviderInstance();
			tableData = instance.getTableData(currentTableName);
		}
		if (tableData instanceof StoreProcedure) {
			// For a stored procedure every result set is scanned, and their values are merged into
			// one list.
			ProcedureDataModel[] pdmArray = ((StoreProcedure) tableData).creatDataModel(Calculator.createCalculator());
			for(int i=0; i< pdmArray.length; i++){
				dm = pdmArray[i];
				try {
					int columnIndex = DataCoreUtils.getColumnIndexByName((DataModel)dm, currentColumninfo);
					for (int j = 0; j < ((DataModel)dm).getRowCount(); j++) {
						String value = GeneralUtils.objectToString(((DataModel)dm).getValueAt(j, columnIndex));
						// Values are compared as strings and kept in first-seen order, so 1 and
						// "1" count once.
						if (!retVal.contains(value)) {
							retVal.add(value);
						}
					}
				} catch (TableDataException e) {
					FRLogger.getLogger().error(Inter.getLocText("FR-Engine_Fail_To_Select_A_Data_Field"));
				}
			}
		} else {
			if (tableData != null) {
				dm = tableData.createDataModel(Calculator.createCalculator());
				try {
					int columnIndex = DataCoreUtils.getColumnIndexByName((DataModel)dm, currentColumninfo);
					for (int j = 0; j < ((DataModel)dm).getRowCount(); j++) {
						String value = GeneralUtils.objectToString(((DataModel)dm).getValueAt(j, columnIndex));
						if (!retVal.contains(value)) {
							retVal.add(value);
						}
					}
				} catch (TableDataException e) {
					FRLogger.getLogger().error(Inter.getLocText("FR-Engine_Fail_To_Select_A_Data_Field"));
				}
			}
		}
		retVal2 = new String[retVal.size()];
		retVal.toArray(retVal2);
		return retVal2;
	}


	/**
	 * 获取各列名在数据模型中对应的列索引，找不到的为-1.
	 * @param data 数据模型
	 * @param colNames 多个列名
	 * @return 列索引集合
	 */
	public static int[] getColumnIndics(DataModel data, String[] colNames) {
		if(data == null) {
			// A null model gives an empty array rather than one -1 per requested name.
			return new int[0];
		}

		int[] rtn = new int[colNames.length];

		for(int i = 0; i < rtn.length; i++) {
			rtn[i] = -1; // 先设为-1.
		}

		try {
			for(int i = 0; i < colNames.length; i++) {
				int count = data.getColumnCount();

				// The scan does not stop at a match, so with duplicate column names the last
				// matching index wins: columns [a, b, a] map "a" to 2.
				for(int j = 0; j < count; j++) {
					if(ComparatorUtils.tableDataColumnNameEquals(colNames[i], data.getColumnName(j))) {
						rtn[i] = j;
					}
				}
			}
		} catch(Exception ex) {
			FRLogger.getLogger().error(ex.getMessage(), ex);
		}

		return rtn;
	}

	/**
	 * TableDataName(parentName1_parentName2_name)逐级检测，如果出现empty的TableDatas，则立即退出检测
	 * @param tableDataName TableDataName
	 * @param observer 检测器
	 * @return 检测到的empty的TableData，没有则为null
	 */
	public static TableData existsName(String tableDataName, TableDataNameObserver observer) {

		TableData tableData = null;

		if (tableDataName == null) {
			// A null name yields the shared empty TableData, not null.
			return TableData.EMPTY_TABLEDATA;
		}

		String[] pName = tableDataName.split("_");
		StringBuffer ns = new StringBuffer();

		// Prefixes are checked from shortest to longest: "a_b_c" checks "a", then "a_b", then
		// "a_b_c", stopping at the first non-null result from the observer.
		for (int i = 0; i < pName.length; i++) {
			if (i == 0) {
				ns.append(pName[i]);
			} else {
				ns.append("_" + pName[i]);
			}

			tableData = observer.isEmptyTableData(ns.toString());

			if (tableData != null) {
				break;
			}
		}

		return tableData;
	}
}
