/*
 * Keeps the system-wide favorite nodes as rows of an embedded table and serializes that table to
 * and from XML. readXML fills the favorite table from a sysFavorite child node, and init then
 * rebuilds the id-to-node map from its rows. Saves and deletes edit the map, rebuild the whole
 * table from it and write the FSConfig provider resource. Each save replaces the table with the
 * map's contents, so init must run after the table is read, or the stored rows would be lost on
 * the next save.
 */
package com.fr.fs.control.systemmanager;

import com.fr.base.FRContext;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.FavoriteNode;
import com.fr.fs.control.dao.tabledata.TableDataDAOControl;
import com.fr.function.DATE;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SystemManagerFavoriteAndADHOC implements XMLable{
	private static final long serialVersionUID =  5259276608463171496L;

	/**
	 * Shared instance, created on the first getInstance call.
	 */
	private static SystemManagerFavoriteAndADHOC sysFavoriteAndADHOC;
	private EmbeddedTableData sysFavoriteTableData;
	private EmbeddedTableData sysBITableData;

	/**
	 * Maps Long ids to FavoriteNode objects; as a Hashtable it rejects null keys and values.
	 */
	private Map sysFavoriteNode_idMap=new Hashtable(); 

	public static SystemManagerFavoriteAndADHOC getInstance(){
		if(sysFavoriteAndADHOC==null){
			sysFavoriteAndADHOC=new SystemManagerFavoriteAndADHOC();
		}
		return sysFavoriteAndADHOC;
	}

	public void readXML(XMLableReader reader) {
		// Only the sysFavorite child is read here; the BI table is written by writeXML but is not
		// loaded back.
		if (reader.isChildNode() && "sysFavorite".equals(reader.getTagName())) {
			reader.readXMLObject(getSysFavoriteTabledata());
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		// A table is written only once it has been created, so a table that was never touched
		// leaves no tag.
		if (sysFavoriteTableData!=null) {
			writer.startTAG("sysFavorite");
			getSysFavoriteTabledata().writeXML(writer);
			writer.end();
		}
		if (sysBITableData!=null) {
			writer.startTAG("sysBINode");
			getSysBITabledata().writeXML(writer);
			writer.end();
		}
	}

	public Object clone() throws CloneNotSupportedException{
		return super.clone();		
	}

	/**
	 * Creates an empty table with the three favorite columns on first access.
	 */
	private EmbeddedTableData getSysFavoriteTabledata(){
		if (sysFavoriteTableData==null) {
			sysFavoriteTableData=initEmbeddedTableData(SysFavoriteNodeTable.COLUMNS);
		}
		return  sysFavoriteTableData;
	}

	private EmbeddedTableData getSysBITabledata(){
		if (sysBITableData==null) {
			sysBITableData=initEmbeddedTableData(SysBIReportTable.COLUMNS);
		}
		return sysBITableData;
	}

	/**
	 * Adds one column per descriptor in array order, which fixes the column indexes used when rows
	 * are read and written.
	 */
	private EmbeddedTableData initEmbeddedTableData(TableDataDAOControl.ColumnColumn[] COLUMNS){
		EmbeddedTableData _tableData=new EmbeddedTableData();
		for (int i=0;i<COLUMNS.length;i++){
			_tableData.addColumn(COLUMNS[i].getName(),COLUMNS[i].getClazz());
		}
		return _tableData;
	}

	public void init(){
		synchronized(this){
			// Clearing first forces initFavoriteMap to reload, because it does nothing while the
			// map holds entries.
			sysFavoriteNode_idMap.clear();
			this.initFavoriteMap();
		}
	}

	private void initFavoriteMap(){
		synchronized(this){
			if(sysFavoriteNode_idMap.isEmpty()) {
				EmbeddedTableData tableData = getSysFavoriteTabledata();
				int sum = tableData.getRowCount();
				for(int i = 0; i < sum; i ++) {
					// Columns are read by index: 0 is the id, 1 the type and 2 the entry id, so a
					// row ("3", 1, "42") gives node 3 of type 1 pointing to entry 42.
					Long id = new Long(tableData.getValueAt(i, 0).toString());
					FavoriteNode favoriteNode = new FavoriteNode(id.longValue());
					// Every system favorite built here gets user id -999.
					favoriteNode.setUserId(-999);
					favoriteNode.setType((Integer)tableData.getValueAt(i, 1));
					favoriteNode.setEntryid(Long.parseLong(tableData.getValueAt(i,2).toString()));
					sysFavoriteNode_idMap.put(id, favoriteNode);
				}
			}
		}
	}

	private void saveSysFavoriteTableData() throws Exception{
		// The table is replaced rather than patched, so rows for nodes no longer in the map
		// disappear.
		sysFavoriteTableData=initEmbeddedTableData(SysFavoriteNodeTable.COLUMNS);
		for(Iterator ite = sysFavoriteNode_idMap.entrySet().iterator(); ite.hasNext();) {
			Map.Entry e = (Map.Entry) ite.next();
			FavoriteNode favoriteNode = (FavoriteNode)e.getValue();
		    ArrayList row=new ArrayList();
		    row.add(String.valueOf(favoriteNode.getId()));
		    row.add(Integer.valueOf(favoriteNode.getType()));
		    row.add(String.valueOf(favoriteNode.getEntryid()));
			sysFavoriteTableData.addRow(row);
		}
		FRContext.getCurrentEnv().writeResource(FSConfig.getProviderInstance());
	}

	public void saveFavoriteNode(FavoriteNode favoriteNode) throws Exception {

		// Any id already on the node is overwritten by a fresh one.
		long generateID = generateID(sysFavoriteNode_idMap);
		favoriteNode.setId(generateID);
		sysFavoriteNode_idMap.put(new Long(generateID), favoriteNode);
		saveSysFavoriteTableData();
	}

	private long generateID(Map map) {
		// Returns the smallest positive id not yet used, so freed ids are reused: with keys 1, 2
		// and 4 it returns 3.
		long _id = 1;
		while((map.get(new Long(_id)))!=null){
			_id++;
		}
		return _id;
	}

	public boolean deleteFavoriteNodeById(long id) throws Exception{

		// Returns true even when no node had this id, and the table is rewritten either way.
		sysFavoriteNode_idMap.remove(new Long(id));
		saveSysFavoriteTableData();
		return true;
	}

	public List findSysFavoriteNodes() throws CloneNotSupportedException {
		List list=new ArrayList();
		for(Iterator ite = sysFavoriteNode_idMap.entrySet().iterator(); ite.hasNext();){
			Map.Entry e = (Map.Entry) ite.next();
			// Lists each node's clone() result rather than the stored node itself.
			list.add(((FavoriteNode)e.getValue()).clone());
		}
		return list;
	}
	private static final class SysBIReportTable{
		private static final TableDataDAOControl.ColumnColumn[] COLUMNS={
				new TableDataDAOControl.ColumnColumn("id", String.class),	
				new TableDataDAOControl.ColumnColumn("path", String.class),
				new TableDataDAOControl.ColumnColumn("reportName", String.class),
				new TableDataDAOControl.ColumnColumn("createTime", DATE.class),
				new TableDataDAOControl.ColumnColumn("modifyTime", DATE.class),
				new TableDataDAOControl.ColumnColumn("type", String.class),
				new TableDataDAOControl.ColumnColumn("description", String.class)};
	}
	private static final class SysFavoriteNodeTable{

		/**
		 * Column order must match the indexes used in initFavoriteMap and
		 * saveSysFavoriteTableData.
		 */
		private static final TableDataDAOControl.ColumnColumn[] COLUMNS={
				new TableDataDAOControl.ColumnColumn("id", String.class),
				new TableDataDAOControl.ColumnColumn("type", Integer.class),
				new TableDataDAOControl.ColumnColumn("entryid", String.class)
		};

	}
}
