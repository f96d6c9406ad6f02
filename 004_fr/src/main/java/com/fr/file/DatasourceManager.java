/*
 * Keeps the named database connections, data sets, ad hoc data sets and stored procedures in one
 * process-wide instance, persists them to and from datasource.xml, and merges edits sent back by
 * clients. getProviderInstance builds that instance lazily by cluster state, reads the file, and
 * resets the total-modified tables. checkConnectionModifyTable and checkTableDataModifyTable diff
 * two managers into static modify tables coded -1 added, 1 deleted, 2 changed; the changed values
 * go into detail maps. updateManager and the doWith...Conflict methods replay those codes and
 * details onto a map. Each of the four maps is an ordered name-to-XMLable holder, and its subclass
 * fixes the XML tag used for the entries.
 */
package com.fr.file;

import com.fr.base.ModifiedTable;
import com.fr.base.StoreProcedureParameter;
import com.fr.base.TableData;
import com.fr.base.TableDataNameObserver;
import com.fr.cluster.rpc.RPC;
import com.fr.data.core.DataCoreUtils;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.data.impl.Connection;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;
import com.fr.general.Inter;
import com.fr.json.JSONObject;
import com.fr.privilege.Authentication;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.filter.AuthorityControlFilter;
import com.fr.privilege.filter.AuthorityRoleDAOManager;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.LicUtils;
import com.fr.stable.ListMap;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 记录数据集的类, 此类统一管理所有的数据集
 */
public class DatasourceManager extends XMLFileManager implements TableDataNameObserver, DatasourceManagerProvider {

    /**
     * Upper bound on connections, applied by the connection getters and putConnection only after
     * the license check has set registered; authenticateLicense replaces it.
     */
    private static int MAX_CONNECTION_COUNT = 1;
    /**
     * Set only by authenticateLicense when the decoded license has a future deadline; while false,
     * the connection limit is not applied.
     */
    private static boolean registered = false;

    static {      
        // Clears the shared instance whenever the environment changes, so the next
        // getProviderInstance call builds and reads a new one.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
            	DatasourceManager.envChanged();
            }
        });
    }
    
    /**
     * Private so that outside code goes through getProviderInstance; the class itself creates
     * throwaway instances for parsing, backups and server reads.
     */
    private DatasourceManager() {
        
    }
    
    /**
     * Decodes the license bytes into JSON and, if its DEADLINE is later than now, turns on the
     * connection limit. Any decode or parse failure is caught, which leaves registered false and
     * the limit unapplied.
     */
    private static  void authenticateLicense () {
        LicUtils.retryLicLock();
        
        byte[]  encode= StableUtils.getBytes();
        ByteArrayOutputStream bs= new ByteArrayOutputStream();
        
        try {
            // Decoded bytes land in bs; if decoding throws, bs stays empty and the JSON parse
            // below fails into the outer catch.
            LicUtils.decode(encode,bs);
        } catch (Exception e) {
        }
        
        JSONObject lic= null;
        try {
            lic = new JSONObject(new String(bs.toByteArray(),"UTF-8"));
            long date= lic.getLong("DEADLINE");
            // DEADLINE is compared as epoch milliseconds against the current time, so a license
            // whose deadline has passed leaves registered untouched.
            if ( date>Calendar.getInstance().getTimeInMillis() ) {
                registered = true;
                int connection_count = 0;
                if ( lic.has("MUTICONNECTION") ) {
                    connection_count = lic.getInt("MUTICONNECTION");
                }
                // A positive MUTICONNECTION becomes the limit, for example 3 allows three
                // connections; an absent or non-positive value means Integer.MAX_VALUE, in effect
                // no limit.
                MAX_CONNECTION_COUNT = connection_count > 0 ? connection_count : Integer.MAX_VALUE;;
            }
        } catch (Exception e) {
        }
    }
    
    public static final String TABLEDATA = "TABLE_DATA";
	public static final String CONNECTION = "CONNECTION";

    /**
     * The shared instance: a local DatasourceManager, or on a cluster state 0 node an RPC proxy;
     * null until first use and again after envChanged.
     */
    private static DatasourceManagerProvider datasourceManager = null;

    /**
     * Ordered name-to-Connection holder, written under the ConnectionMap tag.
     */
    private ConnectionN nameConnectionMap = new ConnectionN();
    private TableDataN nameTableDataMap = new TableDataN();
    private TableDataN nameADHOCMap = new TableDataN();
    /**
     * Stored procedures by name; getProcedureBy_dsName also searches them by parameter and result
     * names.
     */
    private ProcedureN nameProcedureMap = new ProcedureN();
    /**
     * 总修改表
     */
    private static ModifiedTable connectionTotalModifiedTable;
    /**
     * 服务器接收本地修改操作
     */
    private static ModifiedTable connectionOnceModifyTable = new ModifiedTable();
    /**
     * 客户端修改表
     */
    private static ModifiedTable connectionLocalModifyTable = new ModifiedTable();
    /**
     * 对客户端修改的数据集进行备份
     */
    private static HashMap<String, Connection> connectionModifyDetails = new HashMap<String, Connection>();
    /**
     * 总修改表
     */
    private static ModifiedTable tableDataTotalModifiedTable;
    /**
     * 服务器接收本地修改
     */
    private static ModifiedTable tableDataOnceModifyTable = new ModifiedTable();
    /**
     * 客户端修改表
     */
    private static ModifiedTable tableDataLocalModifyTable = new ModifiedTable();
    /**
     * 对客户端修改的数据集进行备份
     */
    private static HashMap<String, TableData> tableDataModifyDetails = new HashMap<String, TableData>();
    /**
     * Maps a user ID to the side last edited, CONNECTION or anything else meaning table data;
     * updateManager reads it to pick which once-modify table to replay.
     */
    private static HashMap<String, String> userRelatedOperation = new HashMap<String, String>();
    /**
     * 用于命名Please Rename命名冲突
     */
    private int connectionRenameIndex = 1;
    /**
     * Counter for the numbered rename keys built in doWithTableDataConfilct; it grows by one per
     * rename and is also the start of the search in isTableDataMapContainsRename.
     */
    private int tableDataRenameIndex = 1;
    /**
     * Returned by getConnectionNameIterator in place of the real names when the license connection
     * limit is exceeded.
     */
    private Iterator EMPTY_ITERATOR = new EmptyIterator();

    public static synchronized DatasourceManager getInstance() {
        // Casts the provider to the concrete class, so callers get the local type that
        // getProviderInstance holds.
        return (DatasourceManager) getProviderInstance();
    }

    /**
     * On first use, or after envChanged, sets the shared instance through isClusterMember. A state
     * 0 node returns the remote proxy at once, with no file read, table reset or license check.
     * Otherwise it reads datasource.xml, drops connections the environment marks as without
     * privilege, makes new total-modified tables and runs the license check.
     */
    public static synchronized DatasourceManagerProvider getProviderInstance() {
        if (datasourceManager == null) {
            if (isClusterMember()) {
                return datasourceManager;
            }
            // isClusterMember has assigned a local instance by now, so this read fills the
            // instance that is returned below.
            datasourceManager.readXMLFile();
            if (GeneralContext.getEnvProvider() != null) {
                GeneralContext.getEnvProvider().removeNoPrivilegeConnection();
            }
            // The total-modified tables are built only here, so updateSelf...TotalModifiedTable
            // and clearModifiedTable need this path to have run first.
            connectionTotalModifiedTable = new ModifiedTable();
            tableDataTotalModifiedTable = new ModifiedTable();
            authenticateLicense();
        }
        return datasourceManager;
    }

    /**
     * 按集群状态创建实例, 集群从节点使用主节点的远程代理
     * @return 是否为集群从节点
     */
    private static synchronized boolean isClusterMember() {
        // State 0 proxies every call to the main service address; state 1 makes a local instance
        // and registers it as the RPC skeleton for other nodes; any other state makes a plain
        // local instance.
        switch (BaseClusterHelper.getClusterState()) {
            case 0: {
                String mainServiceIP = BaseClusterHelper.getMainServiceIP();
                datasourceManager = (DatasourceManagerProvider) RPC.getProxy(DatasourceManager.class, mainServiceIP);
                return true;
            }
            case 1:
                datasourceManager = new DatasourceManager();
                RPC.registerSkeleton(datasourceManager);
                return false;
            default:
                datasourceManager = new DatasourceManager();
                return false;
        }
    }

    /**
     * Parses an uploaded datasource XML into a temporary manager, replays the changes recorded for
     * this user onto the shared instance, then persists the shared instance through the
     * environment provider.
     */
    public static synchronized void readInputStream(InputStream in, String userID) throws Exception {
        DatasourceManager newManager = new DatasourceManager();
        XMLTools.readInputStreamXML(newManager, in);
        updateManager(newManager, userID);
        GeneralContext.getEnvProvider().writeResource(datasourceManager);
    }

    /**
     * Stores which side this user is editing, replacing any earlier entry, so the next
     * readInputStream replays the matching modify table.
     */
    public void updateUserRelatedOperationMap(String userID, String whichSide) {
        if (userRelatedOperation.containsKey(userID)) {
            userRelatedOperation.remove(userID);
        }
        userRelatedOperation.put(userID, whichSide);
    }

    /**
     * Replays only the entries of the once-modify table for the side recorded for the user, taking
     * values from newManager; a user with no recorded side changes nothing. For example, with the
     * connection side recorded and entry ("db1", -1), db1 is copied from newManager into the
     * shared map.
     */
    private static void updateManager(DatasourceManager newManager, String userID) {
        if (!userRelatedOperation.containsKey(userID)) {
            return;
        }
        if (ComparatorUtils.equals(userRelatedOperation.get(userID), CONNECTION)) {
            for (Map.Entry<String, Integer> entry : connectionOnceModifyTable.getModifiedMap().entrySet()) {
                // Code -1 means the client added the name, so the uploaded value is put; code 1
                // means deleted, so the name is removed.
                if (entry.getValue() == -1) {
                    datasourceManager.putConnection(entry.getKey(), (Connection) newManager.nameConnectionMap.getValueByName(entry.getKey()));
                } else if (entry.getValue() == 1) {
                    // Code 2 means changed: the name is removed and then put again, which replaces
                    // the value and moves the entry to the end of the ordered map. This bypasses
                    // putConnection and so also its license limit.
                    datasourceManager.removeConnection(entry.getKey());
                } else if (entry.getValue() == 2) {
                    ((DatasourceManager) datasourceManager).nameConnectionMap.map.remove(entry.getKey());
                    ((DatasourceManager) datasourceManager).nameConnectionMap.map.put(entry.getKey(), newManager.nameConnectionMap.getValueByName(entry.getKey()));
                }
            }
        } else {
            for (Map.Entry<String, Integer> entry : tableDataOnceModifyTable.getModifiedMap().entrySet()) {
                if (entry.getValue() == -1) {
                    datasourceManager.putTableData(entry.getKey(), (TableData) newManager.nameTableDataMap.getValueByName(entry.getKey()));
                } else if (entry.getValue() == 1) {
                    datasourceManager.removeTableData(entry.getKey());
                } else if (entry.getValue() == 2) {
                    ((DatasourceManager) datasourceManager).nameTableDataMap.map.remove(entry.getKey());
                    ((DatasourceManager) datasourceManager).nameTableDataMap.map.put(entry.getKey(), newManager.nameTableDataMap.getValueByName(entry.getKey()));
                }
            }
        }
        // Whichever side was edited, the ad hoc and procedure maps are replaced wholesale by
        // clones of the uploaded ones; a clone failure is logged and leaves the old maps.
        try {
            ((DatasourceManager) datasourceManager).nameADHOCMap = (TableDataN) newManager.nameADHOCMap.clone();
            ((DatasourceManager) datasourceManager).nameProcedureMap = (ProcedureN) newManager.nameProcedureMap.clone();
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage());
        }
    }

    /**
     * Returns the live holder rather than a copy, so changes through it reach the stored data
     * sets.
     */
    public TableDataN getNameTableDataMap() {
        return this.nameTableDataMap;
    }

	/* 获取Connectionm名字与连接对应的Map
     * @return 连接名字与连接对应的Map
     */
    public ConnectionN getNameConnectionMap(){
    	return this.nameConnectionMap;
    }
    
	/* 获取动态数据集名字与动态数据集对应的Map
     * @return 动态数据集名字与动态数据集对应的Map
     */
    public TableDataN getNameADHOCMap() {
        return this.nameADHOCMap;
    }

    public ProcedureN getNameProcedureMap() {
        return this.nameProcedureMap;
    }

    /**
     * Applies an upload under the caller's roles, once per role, against that role's data source
     * privilege set. The first non-empty result is a name that clashes with an item the user may
     * not touch; it is returned at once without writing resources. If there is no authority
     * filter, nothing is parsed and both resources are written.
     */
    public static synchronized String readInputStreamWithPrivilege(InputStream in, HashSet<String> allowedDSName, HashSet<String> allowedTableName, Authentication auth) throws Exception{
        AuthorityControlFilter authControlFilter = AuthorityRoleDAOManager.getAuthControlFilter(false);
        if (authControlFilter != null) {
            String[] roleNames = PrivilegeManager.getRoleFromAuthentication(auth);
            DatasourceManager newManager = new DatasourceManager();
            XMLTools.readInputStreamXML(newManager, in);
            for (int i = 0; i < roleNames.length; i++) {
                // The role's privilege set is passed in and modified in place by removeNoPrivilege
                // and addPrivilege.
                String status = removeAndAdd(newManager, allowedDSName, allowedTableName,
                        AuthorityRoleDAOManager.getAuthorityAllocation(authControlFilter, roleNames[i]).getAllocation().getDSPrivilege());
                if (StringUtils.isNotEmpty(status)) {
                    return status;
                }
            }
        }
        GeneralContext.getEnvProvider().writeResource(datasourceManager);
        GeneralContext.getEnvProvider().writeResource(PrivilegeManager.getProviderInstance());
        return "";
    }

    /**
     * Removals run before additions, so a permitted name that is missing from the upload is
     * deleted before the uploaded items are added.
     */
    private static synchronized String removeAndAdd(DatasourceManager newManager, HashSet<String> allowedDSName, HashSet<String> allowedTableName, HashSet<String> allowedConnection) {
        removeNoPrivilege(newManager, allowedDSName, allowedTableName, allowedConnection);
        return addPrivilege(newManager, allowedDSName, allowedTableName, allowedConnection);
    }

    /**
     * For each connection and data set the user may edit but the upload lacks, deletes it from the
     * shared instance; a missing connection is also dropped from the role's connection set.
     */
    private static void removeNoPrivilege(DatasourceManager newManager, HashSet<String> allowedDSName, HashSet<String> allowedTableName, HashSet<String> allowedConnection) {
        //去掉没有的权限
        for (String connectionName : allowedDSName) {
            if (newManager.getConnection(connectionName) == null) {
                datasourceManager.removeConnection(connectionName);
                allowedConnection.remove(connectionName);
            }
        }
        for (String tableDataName : allowedTableName) {
            if (newManager.getTableData(tableDataName) == null) {
                datasourceManager.removeTableData(tableDataName);
            }
        }
    }

    /**
     * Adds every uploaded connection, data set and procedure to the shared instance. It stops at
     * the first uploaded name that the user is not allowed and that already exists there, and
     * returns that name. Items added before that stop stay added.
     */
    private static String addPrivilege(DatasourceManager newManager, HashSet<String> allowedDSName, HashSet<String> allowedTableName, HashSet<String> allowedConnection) {
        //加上新赋予的权限
        Iterator iter = newManager.getConnectionNameIterator();
        while (iter.hasNext()) {
            String name = (String) iter.next();
            if (!allowedDSName.contains(name) && datasourceManager.getConnection(name) != null) {
                return name;
            } else {
                Connection connection = newManager.getConnection(name);
                datasourceManager.putConnection(name,connection);
                allowedConnection.add(name);
            }
        }
        iter = newManager.getTableDataNameIterator();
        while (iter.hasNext()) {
            String name = (String) iter.next();
            if (!allowedTableName.contains(name) && datasourceManager.getTableData(name) != null) {
                return name;
            } else {
                TableData tableData = newManager.getTableData(name);
                datasourceManager.putTableData(name,tableData);
            }
        }
        iter = newManager.getProcedureNameIterator();
        while (iter.hasNext()) {
            String name = (String) iter.next();
            // Procedure names are checked against the allowed table data names, because procedures
            // are handled under data set privileges here.
            if (!allowedTableName.contains(name) && datasourceManager.getProcedureByName(name) != null) {
                return name;
            } else {
                StoreProcedure procedure = newManager.getStoredProcedure(name);
                datasourceManager.putProcedure(name, procedure);
            }
        }
        // An empty string means every uploaded item was added.
        return "";
    }

    public ModifiedTable getConnectionTotalModifiedtables() {
        return connectionTotalModifiedTable;
    }

    public ModifiedTable getTableDataTotalModifiedTable() {
        return tableDataTotalModifiedTable;
    }
    /**
     * 借用环境改变的做法实现DatasourceManager的与环境无关
     */
    private static synchronized void envChanged() {
    	datasourceManager = null;
    }

    public String fileName() {
        return "datasource.xml";
    }


    /**
     *  数据连接的名字集合
     * @return 名字
     */    
    public Iterator getConnectionNameIterator() {
    	// With the limit active, too many stored connections (for example two when the limit is 1)
    	// hides all of them behind an empty iterator and logs an error.
    	if (registered && nameConnectionMap.size()>MAX_CONNECTION_COUNT) {
    		FRLogger.getLogger().error(Inter.getLocText("License-Your_license_is_not_support_multiple_connection"));
    		return EMPTY_ITERATOR;
    	}
        return nameConnectionMap.getNameIterator();
    }

    /**
     * 获得数据库连接
     * @param name 数据库连接的命名
     * @return connection 注册的连接
     */
    public Connection getConnection(String name) {
    	// The same over-limit test as the name iterator: too many stored connections makes every
    	// lookup return null.
    	if (registered && nameConnectionMap.size()>MAX_CONNECTION_COUNT) {
    		FRLogger.getLogger().error(Inter.getLocText("License-Your_license_is_not_support_multiple_connection"));
    		return null;
    	}
        return (Connection) nameConnectionMap.getValueByName(name);
    }

    /**
     * 获得指定类型的数据库连接
     * @param name  数据库连接的命名
     * @param fixClass 连接的类的类型
     * @return 指定类型的数据库连接
     */
    @SuppressWarnings("unchecked")
	public <T extends Connection> T getConnection(String name, Class<? extends Connection> fixClass) {
        // A missing connection, or one that the limit hides, yields null before the type check.
        Connection connection = getConnection(name);
        // A missing connection, or one of another type, yields null.
        if (connection != null && StableUtils.classInstanceOf(connection.getClass(), fixClass)) {
            return (T) connection;
        } else {
            return null;
        }
    }

    /**
     * 重命名注册的连接
     * @param oldName
     * @param newName
     * @return 是否改名成功
     */
    public boolean renameConnection(String oldName, String newName) {
        // Fails without change if oldName is absent or newName is already used; on success the
        // entry keeps its position.
        return nameConnectionMap.rename(oldName, newName);
    }
    
    /**
     * 更新注册的连接
     * @param name   连接的命名
     * @param con    连接内容
     */
    public void putConnection(String name, Connection con) {
    	// Uses >= so a put that would go past the limit is refused; with limit 1 and one stored
    	// connection, even a put under the existing name is refused and logged.
    	if (registered && nameConnectionMap.size()>=MAX_CONNECTION_COUNT) {
    		FRLogger.getLogger().error(Inter.getLocText("License-Your_license_is_not_support_multiple_connection"));
    		return;
    	}
        // A null con removes the name instead of storing null.
        nameConnectionMap.putValueByName(name, con);
    }
    /**
     * 删除注册的连接
     * @param name   连接的命名
     */
    public void removeConnection(String name) {
        nameConnectionMap.removeValueByName(name);
    }

    public void clearAllConnection() {
        nameConnectionMap.clearAll();
    }

    public void updateSelfConnectionTotalModifiedTable(ModifiedTable modified, String userID) {
        // Throws if getProviderInstance has not yet made the total tables on this node.
        connectionTotalModifiedTable.update(modified, userID);
    }

    public void updateSelfTableDataTotalModifiedTable(ModifiedTable modified, String userID) {
        tableDataTotalModifiedTable.update(modified, userID);
    }

    /**
     * The once-modify table holds only the latest request, so it is cleared before the incoming
     * table is merged in.
     */
    public void acceptConnectionOnceModifyTable(ModifiedTable once, String userID) {
        //每次收到请求要重新更新table
        connectionOnceModifyTable.clear();
        connectionOnceModifyTable.update(once, userID);
    }

    public void acceptTableDataOnceModifyTable(ModifiedTable once, String userID) {
         //每次收到请求要重新更新table
        tableDataOnceModifyTable.clear();
        tableDataOnceModifyTable.update(once, userID);
    }

    /**
     * Clears all six static tables but leaves the detail maps, which doConflict methods empty
     * entry by entry.
     */
    public  void clearModifiedTable() {
        connectionOnceModifyTable.clear();
        connectionLocalModifyTable.clear();
        connectionTotalModifiedTable.clear();
        tableDataTotalModifiedTable.clear();
        tableDataOnceModifyTable.clear();
        tableDataLocalModifyTable.clear();
    }

    public HashMap<String, Connection> getConnectionModifyDetails() {
        return connectionModifyDetails;
    }

    public HashMap<String, TableData> getTableDataModifyDetails() {
        return tableDataModifyDetails;
    }

    /**
     * Diffs this manager, the edited state, against localManager, the baseline, into the static
     * local table. Baseline-only names get code 1; names whose values differ get code 2; names
     * only in this get -1. For codes 2 and -1 the new value goes into tableDataModifyDetails.
     * Entries pile up across calls until clearModifiedTable.
     */
    public ModifiedTable checkTableDataModifyTable(DatasourceManager localManager, String userID) {
        ListMap localMap = localManager.nameTableDataMap.map;
        for (int i = 0; i < localMap.size(); i++) {
            String key = (String) localMap.getKeyByIndex(i);
            if (!nameTableDataMap.map.containsKey(key)) {
                //删除的数据集
                tableDataLocalModifyTable.modifyTable(key, 1);
                tableDataLocalModifyTable.modiferTable(key, userID);
            } else if (!ComparatorUtils.equals(localMap.getByIndex(i), nameTableDataMap.map.get(key))) {
                ///修改的数据集
                tableDataLocalModifyTable.modifyTable(key, 2);
                tableDataModifyDetails.put(key, (TableData) nameTableDataMap.map.get(key));
                tableDataLocalModifyTable.modiferTable(key, userID);
            }
        }
        ListMap modifierMap = this.nameTableDataMap.map;
        for (int i = 0; i < modifierMap.size(); i++) {
            String key = (String) modifierMap.getKeyByIndex(i);
            if (!localMap.containsKey(key)) {
                // Code -1 marks a data set present here but not in the baseline, that is, newly
                // added.
                tableDataLocalModifyTable.modifyTable(key, -1);
                tableDataModifyDetails.put(key, (TableData) nameTableDataMap.map.get(key));
                tableDataLocalModifyTable.modiferTable(key, userID);
            }
        }
        return tableDataLocalModifyTable;
    }

    public ModifiedTable getTableDataLocalModifyTable() {
        return tableDataLocalModifyTable;
    }

    /**
     * Same diff as checkTableDataModifyTable but over connections, recording into
     * connectionLocalModifyTable and connectionModifyDetails. With baseline {a,b} and this {b',c},
     * a gets 1, b gets 2, c gets -1.
     */
    public ModifiedTable checkConnectionModifyTable(DatasourceManager localManager, String userID) {
        ListMap localMap = localManager.nameConnectionMap.map;
        for (int i = 0; i < localMap.size(); i++) {
            String key = (String) localMap.getKeyByIndex(i);
            if (!nameConnectionMap.map.containsKey(key)) {
                //删除的连接
                connectionLocalModifyTable.modifyTable(key, 1);
                connectionLocalModifyTable.modiferTable(key, userID);
            } else if (!ComparatorUtils.equals(localMap.getByIndex(i), nameConnectionMap.map.get(key))) {
                connectionLocalModifyTable.modifyTable(key, 2);
                ///修改的连接
                connectionModifyDetails.put(key, (Connection) nameConnectionMap.map.get(key));
                connectionLocalModifyTable.modiferTable(key, userID);
            }
        }
        ListMap modifierMap = this.nameConnectionMap.map;
        for (int i = 0; i < modifierMap.size(); i++) {
            String key = (String) modifierMap.getKeyByIndex(i);
            if (!localMap.containsKey(key)) {
                connectionLocalModifyTable.modifyTable(key, -1);
                connectionModifyDetails.put(key, (Connection) nameConnectionMap.map.get(key));
                connectionLocalModifyTable.modiferTable(key, userID);
            }
        }
        return connectionLocalModifyTable;
    }

    public ModifiedTable getConnectionLocalModifyTable() {
        return connectionLocalModifyTable;
    }

    /**
     * Makes a new manager whose four holders are clones of this one's; on a clone failure it logs
     * and returns the backup with whatever holders were set by then. The static modify tables stay
     * shared with the original.
     */
    public DatasourceManager getBackUpManager() {
        DatasourceManager backup = new DatasourceManager();
        try {
            backup.nameConnectionMap = (ConnectionN) this.nameConnectionMap.clone();
            backup.nameTableDataMap = (TableDataN) this.nameTableDataMap.clone();
            backup.nameProcedureMap = (ProcedureN) this.nameProcedureMap.clone();
            backup.nameADHOCMap = (TableDataN) this.nameADHOCMap.clone();
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage());
        }
        return backup;
    }

    /**
     * Reloads datasource.xml and gives both this manager and newManager separate clones of the
     * server's connection map, or of its table data map when the second argument is not
     * CONNECTION. That argument is compared to the side constant even though it is named userID.
     */
    public void synchronizedWithServer(DatasourceManager newManager, String userID) {
        DatasourceManager fromServerManager = new DatasourceManager();
        fromServerManager.readXMLFile();
        try {
            if (ComparatorUtils.equals(userID, CONNECTION)) {
                this.nameConnectionMap = (ConnectionN) fromServerManager.nameConnectionMap.clone();
                newManager.nameConnectionMap = (ConnectionN) fromServerManager.nameConnectionMap.clone();
            } else {
                this.nameTableDataMap = (TableDataN) fromServerManager.nameTableDataMap.clone();
                newManager.nameTableDataMap = (TableDataN) fromServerManager.nameTableDataMap.clone();
            }
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage());
        }
        if (GeneralContext.getEnvProvider() != null) {
            GeneralContext.getEnvProvider().removeNoPrivilegeConnection();
        }
    }

    /**
     * Replaces the shared instance with a newly read manager and copies its connection and table
     * data maps into this one; this manager's ad hoc and procedure maps are left as they were.
     */
    public void synchronizedWithServer() {
        DatasourceManager fromServerManager = new DatasourceManager();
        fromServerManager.readXMLFile();
        try {
            datasourceManager = fromServerManager;
            this.nameConnectionMap = (ConnectionN) fromServerManager.nameConnectionMap.clone();
            this.nameTableDataMap = (TableDataN) fromServerManager.nameTableDataMap.clone();
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage());
        }
        if (GeneralContext.getEnvProvider() != null) {
            GeneralContext.getEnvProvider().removeNoPrivilegeConnection();
        }
    }

    /**
     * Resolves server-side warnings for data sets, using the values saved by
     * checkTableDataModifyTable. Code 0 saves the client value under a numbered rename key, so
     * with index 1 it becomes the rename text plus "1!". Code 2 overwrites the name and moves it
     * to the end. Code 1 drops the entry from details and from the modified map. Each handled name
     * leaves the details map, so the last loop adds only the details left, mainly new data sets.
     */
    public void doWithTableDataConfilct(ModifiedTable modifyTable) {
        for (Map.Entry<String, Integer> entry : modifyTable.getWaringMap().entrySet()) {
            int index = entry.getValue();
            String name = entry.getKey();
            if (index == 0) {
                //矛盾冲突的重命名
                nameTableDataMap.map.put((Inter.getLocText("FR-Engine_Please_Rename") + tableDataRenameIndex + "!"), tableDataModifyDetails.get(name));
                tableDataRenameIndex++;
                tableDataModifyDetails.remove(name);
            } else if (index == 2) {
                TableData newValue = tableDataModifyDetails.get(name);
                //先remove再put，新值在map尾
                nameTableDataMap.map.remove(name);
                nameTableDataMap.map.put(name, newValue);
                tableDataModifyDetails.remove(name);
            } else if (index == 1) {
                //删除现在server和client都删除的数据集，保存一致性
                tableDataModifyDetails.remove(name);
                modifyTable.getModifiedMap().remove(name);
            }
        }
        //加入新加的数据集
        for (Map.Entry<String, TableData> entry : this.tableDataModifyDetails.entrySet()) {
              nameTableDataMap.map.put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Same conflict resolution as doWithTableDataConfilct, applied to connections,
     * connectionModifyDetails and connectionRenameIndex.
     */
    public void doWithConnectionConflict(ModifiedTable modifyTable) {
        for (Map.Entry<String, Integer> entry : modifyTable.getWaringMap().entrySet()) {
            int index = entry.getValue();
            String name = entry.getKey();
            if (index == 0) {
                //矛盾冲突的重命名
                nameConnectionMap.map.put((Inter.getLocText("FR-Engine_Please_Rename") + connectionRenameIndex + "!"), connectionModifyDetails.get(name));
                connectionRenameIndex++;
                connectionModifyDetails.remove(name);
            } else if (index == 2) {
                Connection newValue = connectionModifyDetails.get(name);
                //先remove再put，新值在map尾
                nameConnectionMap.map.remove(name);
                nameConnectionMap.map.put(name, newValue);
                connectionModifyDetails.remove(name);
            } else if (index == 1) {
                //删除现在server和client都删除的数据集，保存一致性
                connectionModifyDetails.remove(name);
                modifyTable.getModifiedMap().remove(name);
            }
        }
        //加入新加的数据集
        for (Iterator<Map.Entry<String, Connection>> it = this.connectionModifyDetails.entrySet().iterator(); it.hasNext();) {
            Map.Entry<String, Connection> entry = it.next();
            nameConnectionMap.map.put(entry.getKey(), entry.getValue());
        }
    }

    /* 由数据集名字的集合
     * @return 数据集名字的集合
     */
    public Iterator getTableDataNameIterator() {
        return nameTableDataMap.getNameIterator();
    }

    private TableData getStoredTableData(String name) {
        return (TableData) nameTableDataMap.getValueByName(name);
    }

    /**
     * 更具名字获得数据集
     * @param name 数据集的命名
     * @return 数据集
     */
    public TableData getTableData(String name) {
        // A stored data set is preferred; if none is stored, DataCoreUtils.existsName is asked to
        // resolve the name against this manager.
        TableData td = isEmptyTableData(name);
        if (td == null) {
            td = DataCoreUtils.existsName(name, this);
        }
        try{
            // Returns a clone, not the stored instance; a clone failure is logged and reported as
            // null.
            return (td == null) ? null : (TableData)td.clone();
        } catch (CloneNotSupportedException ee) {
            FRLogger.getLogger().error(ee.getMessage(), ee);
            return null;
        }
    }

	/**
	 * 判断是否为空数据集
	 * 
	 * @param name
	 *            数据集名称
	 * @return 数据集，不存在则返回null
	 */
    public TableData isEmptyTableData(String name) {
        // Despite the name, returns the stored data set for the name, or null when none is stored.
        return getStoredTableData(name);
    }

    /**
     * 注册数据集
     * @param name   数据集的命名
     * @param table  数据集对应的值
     */
    public void putTableData(String name, TableData table) {
        // A null table removes the name.
        nameTableDataMap.putValueByName(name, table);
    }

    /**
     * 重命名数据集
     * @param oldName
     * @param newName
     * @return 是否可重命名
     */
    public boolean renameTableData(String oldName, String newName) {
        return nameTableDataMap.rename(oldName, newName);
    }

    /**
     * 获得重命名的数据库连接的位置
     * @return 位置，不存在则返回-1
     */
    public int isConnectionMapContainsRename() {
        String key = Inter.getLocText("FR-Engine_Please_Rename") + "!";
        if (nameConnectionMap.map.containsKey(key)) {
            return nameConnectionMap.map.indexOf(key);
        }
        for ( int i = connectionRenameIndex; i >= 1; i--) {
            key = Inter.getLocText("FR-Engine_Please_Rename") + i + "!";
            if (nameConnectionMap.map.containsKey(key)) {
                return nameConnectionMap.map.indexOf(key);
            }
        }
        return -1;
    }

    /**
     * 返回重命名的数据集的位置
     * @return 位置，不存在则返回-1
     */
    public int isTableDataMapContainsRename() {
        // Same search as isConnectionMapContainsRename over the data set map and
        // tableDataRenameIndex.
        String key = Inter.getLocText("FR-Engine_Please_Rename") + "!";
        if (nameTableDataMap.map.containsKey(key)) {
            return nameTableDataMap.map.indexOf(key);
        }
        for ( int i = tableDataRenameIndex; i >= 1; i--) {
            key = Inter.getLocText("FR-Engine_Please_Rename") + i + "!";
            if (nameTableDataMap.map.containsKey(key)) {
                return nameTableDataMap.map.indexOf(key);
            }
        }
        return -1;
    }

    /**
     * 删除数据集
     * @param name 数据集的命名
     */
    public void removeTableData(String name) {
        nameTableDataMap.removeValueByName(name);
    }

    /**
     * 清除所有的数据集
     */
    public void clearAllTableData() {
        nameTableDataMap.clearAll();
    }

    /**
     * 全部的动态数据集的集合
     * @return 动态数据集名的集合
     */
    public Iterator getADHOCNameIterator() {
        return nameADHOCMap.getNameIterator();
    }

    private TableData getStoredADHOC(String name) {
        return (TableData) nameADHOCMap.getValueByName(name);
    }

    /**
     * 根据名字获得动态数据集
     * @param name 数据集的命名
     * @return 数据集
     */
    public TableData getADHOC(String name) {
        // Ad hoc data sets are looked up only in their own map, with no fallback, and come back as
        // clones.
        TableData td = getStoredADHOC(name);
        try {
        	return (td == null) ? null : (TableData)td.clone();
        } catch (CloneNotSupportedException ee) {
            FRLogger.getLogger().error(ee.getMessage(), ee);
            return null;
        }
    }

    /**
     * 注册数据集
     * @param name   数据集的命名
     * @param table  数据集对应的值
     *  放进 ADHOCMAP 中
     */
    public void putADHOC(String name, TableData table) {
        nameADHOCMap.putValueByName(name, table);
    }

    /**
     * 删除数据集
     * @param name 数据集的命名
     */
    public void removeADHOC(String name) {
        nameADHOCMap.removeValueByName(name);
    }

    /**
     * 清空
     */
    public void clearAllADHOC() {
        nameADHOCMap.clearAll();
    }

    public Iterator getProcedureNameIterator(){
         return nameProcedureMap.getNameIterator();
    }

    /**
     * Copies the procedure names into a new list, in map order.
     */
    public List<String> getProcedureNames() {
        List <String> list = new ArrayList<String>();
        Iterator<String> nameIterator = nameProcedureMap.getNameIterator();
        while (nameIterator.hasNext()) {
            list.add(nameIterator.next());
        }
        return list;
    }

    private StoreProcedure getStoredProcedure(String name) {
        return (StoreProcedure) nameProcedureMap.getValueByName(name);
    }

    /**
     * Returns a clone of the stored procedure, or null if it is absent or cloning fails.
     */
    public StoreProcedure getProcedure(String name) {
        StoreProcedure procedure = getStoredProcedure(name);
        try{
            return (procedure == null) ? null : (StoreProcedure)procedure.clone();
        } catch (CloneNotSupportedException e) {
        	FRLogger.getLogger().error(e.getMessage(), e);
            return  null;
        }
    }

    /**
     * Scans procedures in map order and returns the first whose parameter names or result names
     * include dsName; null if none matches. For example, a procedure with result names [r1, r2] is
     * returned for dsName r2.
     */
    public StoreProcedure getProcedureBy_dsName(String dsName){
        Iterator iterator = nameProcedureMap.getNameIterator();
        Object sou = null;
        while (iterator.hasNext()) {
            StoreProcedure sp = getProcedure((String)iterator.next());
            StoreProcedureParameter[] variable = sp.getParameters();
            String marco = "";
            ArrayList<String> resultNames = sp.getResultNames();
            for (int i = 0; i < variable.length; i++) {
                marco = variable[i].getName();
                if (ComparatorUtils.equals(marco, dsName)) {
                    return sp;
                }
            }
            if (!resultNames.isEmpty()){
                 for (int i = 0, len = resultNames.size(); i < len; i++) {
                    marco = resultNames.get(i);
                    if (ComparatorUtils.equals(marco, dsName)) {
                        return sp;
                    }
                }
            }
        }
        return null;
    }
    public boolean isProcedureName(String procedureName){
        return nameProcedureMap.map.containsKey(procedureName);
    }

    public StoreProcedure getProcedureByName(String procedureName){
        // An exact procedure name wins; otherwise the name is searched as a parameter or result
        // name.
        return  isProcedureName(procedureName)? getProcedure(procedureName) : getProcedureBy_dsName(procedureName);
    }

    public void putProcedure(String name, StoreProcedure procedure){
        nameProcedureMap.putValueByName(name, procedure);
    }

    public void clearAllProcedure() {
        nameProcedureMap.clearAll();
    }

    /**
     * Reading the root element's attributes clears all four maps, so a load replaces the content
     * rather than merging. Each known child tag is read into its map, and other tags are ignored.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            clearAllConnection();
            clearAllTableData();
            clearAllADHOC();
            clearAllProcedure();
        }
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("ConnectionMap".equals(tagName)) {
                reader.readXMLObject(nameConnectionMap);
            } else if ("TableDataMap".equals(tagName)) {
                reader.readXMLObject(nameTableDataMap);
            } else if ("ADHOCMap".equals(tagName)) {
                reader.readXMLObject(nameADHOCMap);
            }else if("ProcedureMap".equals(tagName)){
                reader.readXMLObject(nameProcedureMap);
            }
        }
    }

    /**
     * Writes the four maps in a fixed order under one root tag; N.writeXML leaves out the tag of
     * an empty map.
     */
    public void writeXML(XMLPrintWriter writer) {    
        writer.startTAG("DatasourceManager");
        nameConnectionMap.writeXML(writer, "ConnectionMap");
        nameTableDataMap.writeXML(writer, "TableDataMap");
        nameADHOCMap.writeXML(writer, "ADHOCMap");
        nameProcedureMap.writeXML(writer, "ProcedureMap");
        writer.end();
    }

    public boolean writeResource() throws Exception {
        // Persists the shared provider instance, not necessarily this object.
        return GeneralContext.getEnvProvider().writeResource(getProviderInstance());
    }

    /**
     * Holder for stored procedures; it parses and writes entries under the StoreProcedure tag.
     */
    private static class ProcedureN extends N {
    	
		/**
		 * Clone makes a new holder of the same subclass around a clone of the ListMap, so adding
		 * or removing names in the copy does not change the original.
		 */
		public Object clone() throws CloneNotSupportedException {
			ProcedureN n = new ProcedureN();
			
			n.map = (ListMap)this.map.clone();
			
			return n;
		}
    	
        protected XMLable readAsXMLable(XMLableReader reader) {
            StoreProcedure procedure = new StoreProcedure();
            reader.readXMLObject(procedure);
            return procedure;
        }

        protected String tagNameOfXMLable() {
            return "StoreProcedure";
        }

        protected void writeXMLableByName(XMLPrintWriter writer, XMLable xmlable, String name) {
            DataCoreXmlUtils.writeXMLStoreProcedure(writer, (StoreProcedure) xmlable, name);
        }

    }

    /**
     * Holder for data sets; it reads and writes entries through DataCoreXmlUtils under the
     * TableData tag.
     */
    private static class TableDataN extends N {

		public Object clone() throws CloneNotSupportedException {
			TableDataN n = new TableDataN();
			
			n.map = (ListMap)this.map.clone();
			
			return n;
		}

        protected XMLable readAsXMLable(XMLableReader reader) {
            return DataCoreXmlUtils.readXMLTableData(reader);
        }

        protected String tagNameOfXMLable() {
            return "TableData";
        }

        protected void writeXMLableByName(XMLPrintWriter writer, XMLable xmlable, String name) {
            DataCoreXmlUtils.writeXMLTableData(writer, (TableData) xmlable, name);
        }

    }

    /**
     * Holder for connections; it reads and writes entries through DataCoreXmlUtils under the
     * Connection tag.
     */
    private static class ConnectionN extends N {
    	
		public Object clone() throws CloneNotSupportedException {
			ConnectionN n = new ConnectionN();
			
			n.map = (ListMap)this.map.clone();
			
			return n;
		}

        protected XMLable readAsXMLable(XMLableReader xmlReader) {
            return DataCoreXmlUtils.readXMLConnection(xmlReader);
        }

        protected String tagNameOfXMLable() {
            return "Connection";
        }

        protected void writeXMLableByName(XMLPrintWriter writer, XMLable xmlable, String name) {
            DataCoreXmlUtils.writeXMLConnection(writer, (Connection) xmlable, name);
        }

    }

    /**
     * An iterator that has no elements: hasNext is false, next returns null and remove does
     * nothing.
     */
    private class EmptyIterator implements Iterator, Serializable {
		public boolean hasNext() { return false;}
		public Object next() {return null;}
		public void remove() {}
				
	}

    /**
     * Base for the ordered name maps. The ListMap keeps insertion order and gives index access,
     * which rename, the rename-key search and the diff loops use. Subclasses supply the entry tag,
     * the parser and the writer, and their own clone.
     */
    public static abstract class N implements XMLReadable, Serializable {
        ListMap map = new ListMap();

        public int size() {
            return map.size();
        }

        public Iterator getNameIterator() {
            return map.keySet().iterator();
        }
        
        public XMLable getValueByName(String name) {
            return (XMLable) map.get(name);
        }

        /**
         * Null removes the name, so the map never stores a null value through this method.
         */
        public void putValueByName(String name, XMLable value) {
            if (value == null) {
                map.remove(name);
            } else {
                map.put(name, value);
            }
        }

        /**
         * Writes the value under newName at oldName's index, so the entry keeps its place. It
         * returns false when oldName is absent or newName is taken.
         */
        public boolean rename(String oldName, String newName) {
            if (map.containsKey(oldName) && (!map.containsKey(newName))) {
                int index = map.indexOf(oldName);
                map.put(index, newName, map.get(oldName));
                return true;
            }
            return false;
        }

        public void removeValueByName(String name) {
            map.remove(name);
        }

        public void clearAll() {
            map.clear();
        }

        /**
         * Writes nothing at all for an empty map, not even the layer tag; null values are skipped.
         */
        public void writeXML(XMLPrintWriter writer, String layerTag) {
            Iterator it = getNameIterator();
            if (it.hasNext()) {
                writer.startTAG(layerTag);
                while (it.hasNext()) {
                    String name = (String) it.next();
                    XMLable value = getValueByName(name);
                    if (value == null) {
                        continue;
                    }
                    this.writeXMLableByName(writer, value, name);
                }
                writer.end();
            }
        }

        protected abstract void writeXMLableByName(XMLPrintWriter writer, XMLable xmlable, String name);

        /**
         * Called for each child of a map tag; it handles only children whose tag matches the
         * subclass. Entries with no name attribute are skipped, as are those that parse to null. A
         * repeated name overwrites the earlier value.
         */
        public void readXML(XMLableReader reader) {
            if (reader.isChildNode()) {
                if (reader.getTagName().equals(tagNameOfXMLable())) {
                    String name = null;
                    String s = null;
                    if ((s = reader.getAttrAsString("name", null)) != null) {
                        name = s;
                    }
                    if (name == null) {
                        return;
                    }
                    XMLable xmlable = readAsXMLable(reader);
                    if (xmlable != null) {
                        map.put(name, xmlable);
                    }
                }
            }
        }

        protected abstract String tagNameOfXMLable();

        protected abstract XMLable readAsXMLable(XMLableReader reader);

    }

}
