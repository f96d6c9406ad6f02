/*
 * Stores a database connection, a parameterised SQL query, an optional page query, a share flag
 * and an in-memory row limit, and saves and loads them as XML. createDataModel resolves the
 * query's parameters through the calculator. It then lets an optional plugin TableDataProcessor
 * adjust the parameters and the SQL, substitutes the parameter values into the query, and passes
 * the final SQL to a data model creator. The parameter declarations are parsed from the query text
 * once and kept in the inherited parameters field. createCacheableDBResultSet chooses memory or
 * disk caching based on the row count.
 */
package com.fr.data.impl;

import com.fr.base.DataModelCreator;
import com.fr.base.Parameter;
import com.fr.base.ParameterHelper;
import com.fr.base.SynchronizedLiveDataModelUtils;
import com.fr.data.AbstractParameterTableData;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.general.sql.SqlUtils;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.PrivilegeManagerProvider;
import com.fr.privilege.allocation.AuthorityAllocation;
import com.fr.privilege.base.PrivilegeFilter;
import com.fr.privilege.filter.AuthorityControlFilter;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.privilege.providers.dao.DaoAuthenticationProvider;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.TableDataProcessor;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;

/**
 * Table data backed by a database query.
 */
public class DBTableData extends AbstractParameterTableData implements XMLable {
	private String query;
	private Connection database;
	
	/**
	 * Written to XML only when true, and read back with a default of false.
	 */
	private boolean share = false;
	
	/**
	 * Stays null unless a PageQuery element is read or set, and no PageQuery element is written
	 * while it is null.
	 */
	private String pageQuerySql = null;
	
	/**
	 * max row count cached in memory, default -1
	 */
	private int maxMemRowCount = -1;
	
	public DBTableData(){
		// Uses the ODBC bridge driver with an empty url, user, password and query as placeholders
		// until readXML or the setters replace them.
		this(ACCESS_DRIVER, "", "", "", "");
	}

	
	public DBTableData(String driver, String url, String user,String passWord, String query) {
		this(new JDBCDatabaseConnection(driver, url, user, passWord), query);
	}

	public DBTableData(Connection database, String query){
	  this.setDatabase(database);
	  this.setQuery(query);
	}
	
	public Connection getDatabase() {
		return database;
	}

	public void setDatabase(Connection database) {
		this.database = database;
	}

	public String getQuery() {
		return query;
	}
	
	public String getPageQuerySql() {
		return pageQuerySql;
	}
	
	public void setPageQuerySql(String pageQuerySql) {
		this.pageQuerySql = pageQuerySql;
	}
	
	/**
	 * get the row count of cache in mem
	 * @return the row count of cache in mem
	 */
	public int getMaxMemRowCount() {
		return maxMemRowCount;
	}



	/**
	 * set the row count of cache in mem
	 * @param maxMemRowCount the row count of cache in mem
	 */
	public void setMaxMemRowCount(int maxMemRowCount) {
		this.maxMemRowCount = maxMemRowCount;
	}



	public boolean isShare() {
		return share;
	}

	public void setShare(boolean share) {
		this.share = share;
	}

	public boolean isShareTableData() {
		return share;
	}



	public void setQuery(String query) {
		this.query = query;
	}



	/**
	 * Return a datamodel.
	 * @param calculator	The calculator, to get current parameters and something else, can be null.
	 * @return	A datamodel.
	 */
	public com.fr.general.data.DataModel createDataModel(Calculator calculator) {
		// Passing runType 1 means the tryConvertToNoRecord step in the two-argument overload is
		// skipped, because that step only runs for runType 0.
		return createDataModel(calculator, 1);
	}

	@Override
	public com.fr.general.data.DataModel createDataModel(Calculator calculator, int runType) {
		// Parameters are resolved before anything else, so the plugin processor and getNewQuery
		// both see the values taken from the calculator.
		Parameter[] ps = processParameters(calculator);
		TableDataProcessor tdpr = getTableDataProcessor();
		//在解析参数前处理附加参数
		processExtraParas(ps, calculator, tdpr);

		String newQuery =getNewQuery(ps);
		// The database must be set at this point because its driver is read here; only runType 0
		// on a driver other than the ODBC bridge gets the no-record conversion.
		if(runType == 0 && !ComparatorUtils.equals(getDatabase().getDriver(),ACCESS_DRIVER)){
			newQuery =  SqlUtils.tryConvertToNoRecord(newQuery); // 尝试移除toAll和尝试加pick，这样一次循环就只有一个toAll和一个pick了
		}
		
		//在数据查询前处理SQL
		newQuery = processExtraSQL(ps, newQuery, calculator, tdpr);
		// 创建数据模型
		DataModelCreator modelCreator = SynchronizedLiveDataModelUtils.getSheetExecutor();
		DataModel dbDataModel;
		// A creator supplied by the sheet executor takes precedence, and the default DB data model
		// is used only when none is available.
		if(modelCreator != null) {
			dbDataModel = modelCreator.createDBDataModel(this, newQuery);
		}
		else {
			dbDataModel = SynchronizedLiveDataModelUtils.createDefaultDBDataModel(this, newQuery);
		}
		return dbDataModel;
	}
	
	private TableDataProcessor getTableDataProcessor(){
		// When no extra class manager is registered this returns null, which turns both
		// processExtraParas and processExtraSQL into no-ops.
		ExtraClassManagerProvider extraClassManager = (ExtraClassManagerProvider)StableFactory.getMarkedObject("ExtraClassManager", 
				ExtraClassManagerProvider.class);
		if(extraClassManager == null){
			return null;
		}
		return extraClassManager.getTableDataProcessor();
	}
	
	private String processExtraSQL(Parameter[] ps, String newQuery, Calculator calculator, TableDataProcessor tdpr){
		return tdpr != null ? tdpr.processTableDataSQL(ps, newQuery, calculator) : newQuery;
	}
	
	private void processExtraParas(Parameter[] ps, Calculator calculator, TableDataProcessor tdpr){
		if(tdpr == null){
			return ;
		}
		tdpr.processParametersBeforeAnalyzeSQL(ps, calculator);
	}

	
	/**
	 * Returns false only under DAO authentication with an AuthorityControlFilter on a named
	 * connection, when a role lacks that name in its data source privileges. Roles are checked in
	 * order and the first role with no allocation returns true, so for roles [A, B] with B
	 * unallocated, A being denied still gives false, but an unallocated A gives true before B is
	 * checked.
	 */
	private boolean checkPrivilege(Calculator calculator){
		String[] rs = PrivilegeManager.getRoleFromCalculator(calculator);
		PrivilegeManagerProvider pmp = PrivilegeManager.getProviderInstance();
		AuthenticationProvider ap  = pmp.getAuthenticationProvider();
		PrivilegeFilter pf = pmp.getPrivilegeFilter();
		if(ap instanceof DaoAuthenticationProvider && pf instanceof AuthorityControlFilter){
			if(database instanceof NameDatabaseConnection){
				String name = ((NameDatabaseConnection)database).getName();
				for(int i = 0; i < rs.length; i++){
					AuthorityAllocation aa = ((AuthorityControlFilter)pf).getAuthorityAllocation(rs[i]);
					if(aa == null){
						return true;
					}
					
					if(!(aa.getAllocation()).getDSPrivilege().contains(name)){
						return false;
					}
				}	
			}
		}
		return true;
	}
	
	
    /**
     * 创建一个合适的数据模型
     * @param connection 连接
     * @param originSql  原始SQL
     * @param maxMemRowCount 最大缓存行数,如果小于0则采用内存缓存
     * @return DB table datamodel 
     */
	public static AbstractDBDataModel createCacheableDBResultSet(Connection connection, String originSql, long maxMemRowCount) {
		// The disk model is built first only so that shortcutGetRowCount can measure the result.
		// For example, with a limit of 1000, 500 rows gives a memory model, while 5000 rows or an
		// unknown count (-1) keeps the disk model. A negative limit always gives a memory model
		// without counting.
		AbstractDBDataModel model = new DiskCacheDBDataModel(connection, originSql);
		
		if (maxMemRowCount < 0) {
			model = new MemCachedDBDataModel(connection, originSql);
		} else {
			int rowCount = model.shortcutGetRowCount();
			if (rowCount >= 0 && rowCount < maxMemRowCount) {
				//行数未超过最大缓存行数时使用内存缓存
				model = new MemCachedDBDataModel(connection, originSql);
			}
		}
		
		return model;
	}
	

	protected Parameter[] processParameters(Calculator calculator){
		//快速解析模板，主要参数名,如果已经解析了参数,就不重新解析
		if (parameters == null || ComparatorUtils.equals(parameters, new Parameter[0])) {
			parameters = ParameterHelper.analyze4Parameters(getQuery(), false);
		}
		//parameters是用户设置过值的参数集合,包含默认的参数声明,可能未设置过值,没有默认值,整理成真实transformed参数
		return Parameter.providers2Parameter(Calculator.processParameters(calculator, parameters));
	}

	protected String getNewQuery(Parameter[] ps) {
		// Substitutes the resolved parameter values into the stored query text to produce the SQL
		// that is actually executed.
		return ParameterHelper.analyzeCurrentContextTableData4Templatee(getQuery(), ps);
	}
	public void setParameters(ParameterProvider[] parameters) {
		this.parameters = parameters;
	}
	
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		// Only child elements are handled here; everything else is left to the superclass reader.
		if(reader.isChildNode()){
			String name = reader.getTagName();
			if("Attributes".equals(name)){
				setShare(reader.getAttrAsBoolean("share", false));
				// A missing attribute gives -1, which createCacheableDBResultSet treats as caching
				// everything in memory.
				setMaxMemRowCount(reader.getAttrAsInt("maxMemRowCount", -1));
			}else if ("Connection".equals(name) || "Database".equals(name)) { 
				// An element without a class attribute leaves the current connection in place.
				if (reader.getAttrAsString("class", null) != null) {//仅在带有class属性时读取连接
					setDatabase(DataCoreXmlUtils.readXMLConnection(reader));
				} 
			}else if("Query".equals(name)){
				String query = reader.getElementValue();
				// A null element value leaves the previously set query unchanged.
				if(query != null){
					setQuery(query);			
				}
			}else if("PageQuery".equals(name)){
				String query = reader.getElementValue();
				if(query != null){
					setPageQuerySql(query);			
				}
			}
		}
	}


	
	public void writeXML(XMLPrintWriter  writer) {
		super.writeXML(writer);
		writer.startTAG("Attributes");
		if(share){
			writer.attr("share", share);
		}
		// Always written, even when it is the default of -1.
		writer.attr("maxMemRowCount", getMaxMemRowCount());
		writer.end();	
		if(database != null){
			DataCoreXmlUtils.writeXMLConnection(writer, database);
		}   
		writer.startTAG("Query").textNode(query).end();
		if(this.pageQuerySql != null){
			writer.startTAG("PageQuery").textNode(pageQuerySql).end();    	
		}
	}
	
	
	public String toString() {
		return database + "[Query:" + getQuery() +"]";
	}
	
	public Object clone() throws CloneNotSupportedException{
		
		// The fields are reassigned from this instance, so the clone refers to the same Connection
		// object.
		DBTableData  dtd  = (DBTableData) super.clone();
		
		dtd.setDatabase(this.getDatabase());
		dtd.setQuery(this.getQuery());
		dtd.setMaxMemRowCount(this.getMaxMemRowCount());
		dtd.setPageQuerySql(this.getPageQuerySql());
		return dtd;
	}
	
	/**
	 *  获取没有权限的数据源
	 * @param noPrivilegeURN 没有权限的列表
	 * @param dsName 数据源名称
	 * @param userRole 用户角色
	 */
	@Override
	public void registerNoPrivilege(ArrayList<String> noPrivilegeURN, String dsName, String userRole) {

		Connection conn = getDatabase();
		// Only named connections can match dsName, so other connection types never add the role.
		if(conn instanceof NameDatabaseConnection){
			if(ComparatorUtils.equals(dsName, ((NameDatabaseConnection)conn).getName())){
				noPrivilegeURN.add(userRole);
			}
		}
	}
	
    public boolean equals(Object obj) {
		// The share flag is not part of this comparison; query, database and pageQuerySql are
		// compared null-tolerantly through ComparatorUtils.
		return obj instanceof DBTableData && super.equals(obj)
	&& ComparatorUtils.equals(query, ((DBTableData)obj).query)
	&& ComparatorUtils.equals(database, ((DBTableData)obj).database)
	&& maxMemRowCount == ((DBTableData)obj).maxMemRowCount
	&& ComparatorUtils.equals(pageQuerySql, ((DBTableData)obj).pageQuerySql);
	}

	/**
	 * Used both as the default driver and as the driver for which createDataModel skips the
	 * no-record conversion.
	 */
	private static final String ACCESS_DRIVER = "sun.jdbc.odbc.JdbcOdbcDriver";
	
}
