package com.fr.file;

import com.fr.base.ModifiedTable;
import com.fr.base.TableData;
import com.fr.data.impl.Connection;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.stable.file.RemoteXMLFileManagerProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Provider
 */
public interface DatasourceManagerProvider extends RemoteXMLFileManagerProvider {

    /**
     * The modified-table methods below come in pairs, one for connections and one for table data;
     * a change to one side usually needs the matching change on the other.
     */
    public void updateUserRelatedOperationMap(String username, String hostAddress);

    public ModifiedTable getConnectionTotalModifiedtables();

    public ModifiedTable getTableDataTotalModifiedTable();

    public String fileName();

    /**
     * 返回数据
     *
     * @return 数据
     */
    public Iterator getConnectionNameIterator();

    /**
     * 返回connectionName的Connection
     *
     * @param connectionName 名称
     * @return connection
     */
    public Connection getConnection(String connectionName);

    /**
     * 返回connectionName的Connection, 返回对应connectionClass的对应类的connection, 返回null认为未定义
     * @param connectionName 名称
     * @param connectionClass 类
     * @return connection
     */
    public <T extends Connection> T getConnection(String connectionName, Class<? extends Connection> connectionClass);

    /**
     * 将oldConnectionName重命名为newConnectionName
     *
     * @param oldConnectionName 名称
     * @param newConnectionName 名称
     * @return 是否可以重命名
     */
    public boolean renameConnection(String oldConnectionName, String newConnectionName);

    /**
     * 增加connection
     *
     * @param connectionName 名称
     * @param con            对象
     */
    public void putConnection(String connectionName, Connection con);

    /**
     * 删除connectionName的connection
     *
     * @param connectionName 名称
     */
    public void removeConnection(String connectionName);

    /**
     * 清空connection
     */
    public void clearAllConnection();

    public void updateSelfConnectionTotalModifiedTable(ModifiedTable mt, String userName);

    public void updateSelfTableDataTotalModifiedTable(ModifiedTable mt, String userName);

    public void acceptConnectionOnceModifyTable(ModifiedTable mt, String username);

    public void acceptTableDataOnceModifyTable(ModifiedTable mt, String username);

    /**
     *通知所有人清除缓存的数据集修改记录表
     */
    public void clearModifiedTable();

    /**
     * Declared as HashMap rather than Map, so every implementation is bound to that concrete type.
     */
    public HashMap<String, Connection> getConnectionModifyDetails();

    public HashMap<String, TableData> getTableDataModifyDetails();

    /**
     * Takes a backup manager and a user name and returns the table-data result as a ModifiedTable;
     * checkConnectionModifyTable is the connection counterpart.
     */
    public ModifiedTable checkTableDataModifyTable(DatasourceManager backupDsm, String userName);

    public ModifiedTable getTableDataLocalModifyTable();

    public ModifiedTable checkConnectionModifyTable(DatasourceManager backupDsm, String userName);

    public ModifiedTable getConnectionLocalModifyTable();

    /**
     * 获取备机数据
     * @return    备机数据
     */
    public DatasourceManager getBackUpManager();

    /**
     * 集群模式下的中央服务备机数据同步
     */
    public void synchronizedWithServer(DatasourceManager backupDsm, String userName);

    /**
     * 不同更新模式下新旧环境的数据集同步处理核心
     */
    public void synchronizedWithServer();

    public void doWithTableDataConfilct(ModifiedTable mt);

    public void doWithConnectionConflict(ModifiedTable mt);

    public Iterator getTableDataNameIterator();

    /**
     * 返回tableDataName的TableData
     *
     * @param tableDataName 名称
     * @return table data
     */
    public TableData getTableData(String tableDataName);

    /**
     * Despite the is- prefix this returns a TableData, not a boolean, so it cannot be used as a
     * condition directly.
     */
    public TableData isEmptyTableData(String tableDataName);

    /**
     * 增加tableData
     *
     * @param tableDataName 名称
     * @param tableData     tableData
     */
    public void putTableData(String tableDataName, TableData tableData);

    /**
     * 将oldTableDataName重命名为newTableDataName
     *
     * @param oldTableDataName 旧名称
     * @param newTableDataName 新名称
     * @return 是否可以重命名
     */
    public boolean renameTableData(String oldTableDataName, String newTableDataName);

    /**
     * Returns an int rather than a boolean; the interface fixes no meaning for the values, so read
     * the implementation before treating the result as a flag.
     */
    public int isConnectionMapContainsRename();

    public int isTableDataMapContainsRename();

    /**
     * 删除tableDataName的tableData
     *
     * @param tableDataName tableData名称
     */
    public void removeTableData(String tableDataName);

    /**
     * 清空名称
     */
    public void clearAllTableData();

    /**
     * 获得迭代器
     *
     * @return 迭代器
     */
    public Iterator getADHOCNameIterator();

    /**
     * 返回ADHOCName的TableData
     *
     * @param ADHOCName 名称
     * @return table data
     */
    public TableData getADHOC(String ADHOCName);

    /**
     * 增加tableData
     *
     * @param ADHOCName 名称
     * @param tableData tableData
     */
    public void putADHOC(String ADHOCName, TableData tableData);

    /**
     * 删除ADHOCName的tableData
     *
     * @param ADHOCName 名称
     */
    public void removeADHOC(String ADHOCName);

    /**
     * 清空
     */
    public void clearAllADHOC();

    /**
     * Procedure names are exposed both as a raw Iterator and as a List<String>; callers may use
     * either.
     */
    public Iterator getProcedureNameIterator();

    public List<String> getProcedureNames();

    /**
     * 返回procName的Procedure
     *
     * @param procName 名称
     * @return procedure
     */
    public StoreProcedure getProcedure(String procName);

    /**
     * 返回ds_name是参数的Procedure
     *
     * @param ds_name 名称
     * @return procedure
     */
    public StoreProcedure getProcedureBy_dsName(String ds_name);

    /**
     * 是否是ProcedureName
     *
     * @param procName 名称
     * @return 是否是
     */
    public boolean isProcedureName(String procName);

    /**
     * 返回procName的Procedure
     *
     * @param procName procName
     * @return procedure
     */
    public StoreProcedure getProcedureByName(String procName);

    /**
     * 增加proc
     *
     * @param procName 名称
     * @param proc     proc
     */
    public void putProcedure(String procName, StoreProcedure proc);

    /**
     * 清空proc
     */
    public void clearAllProcedure();

    /**
     * readXML must accept every tag that writeXML produces, or a saved file will not load back.
     */
    public void readXML(XMLableReader reader);

    public void writeXML(XMLPrintWriter writer);
}
