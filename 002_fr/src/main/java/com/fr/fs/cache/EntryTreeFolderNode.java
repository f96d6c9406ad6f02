/*
 * Keeps one folder of a cached entry tree: its own FolderEntry, child folder nodes keyed by folder
 * id, and leaf entries keyed by type and id, with each map locked on itself while it is read or
 * changed. The tree is filled with addFolder and addNode and pruned with removeNode and
 * removeFolderNode. Read methods copy the map values into arrays sorted by sort index and then id,
 * so callers can use them without holding a lock. The JSON builders walk the tree recursively.
 * They resolve privilege records through UserControl and FSPrivilegeTools to decide which folders
 * and leaves appear and which view, design and edit flags they carry. Folders and mobile entries
 * are also filtered by a device bitmask.
 */
package com.fr.fs.cache;

import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.FavoriteNode;
import com.fr.fs.control.UserControl;
import com.fr.fs.privilege.base.FSPrivilegeTools;
import com.fr.fs.schedule.entry.FolderEntry;
import com.fr.fs.web.platform.entry.BaseEntry;
import com.fr.fs.web.platform.entry.Entry;
import com.fr.fs.web.platform.entry.FileEntry;
import com.fr.fs.web.platform.entry.MobileBaseEntry;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.ArrayUtils;
import com.fr.stable.bridge.StableFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**报表管理里的模板树节点*/
public class EntryTreeFolderNode implements Serializable {
	/**
	 * The folder this node stands for; its type and id are the key for every privilege lookup on
	 * this node, and setFolder can replace it.
	 */
	private FolderEntry entry;
	//key为Long, value为EntryTreeFolderNode
	private Map folderMap = new TreeMap(IDComparator.getInstance());
	/**
	 * Keys are EntryTypeAndID, which compare equal on type and id alone, so adding a second entry
	 * with the same type and id overwrites the first.
	 */
	private Map nodeMap = new TreeMap(EntryComparator.getInstance());
	protected EntryTreeFolderNode(FolderEntry entry){
		this.entry = entry;
	}
	/**
	 * Null nodes and negative ids are ignored silently; an existing child with the same id is
	 * replaced.
	 */
	protected void addFolder(long folderID, EntryTreeFolderNode entry){
		 if(entry == null || folderID < 0){
		 	return;
		 }
		 synchronized (folderMap) {
			 folderMap.put(new Long(folderID),entry);
		 }
	}
	
	protected void addNode(Entry entry){
		if(entry == null || entry.getId() < 0){
			return ;
		}
		synchronized (nodeMap) {
			if(nodeMap == null){
				nodeMap = new Hashtable();
			}
			nodeMap.put(EntryTypeAndID.getInstance(entry.getEntryType(),entry.getId()),entry);
		}
	}
	
	/**
	 * Matches on type and id only, so any Entry object carrying the same pair removes the stored
	 * one.
	 */
	protected void removeNode(Entry entry){
		if(entry == null || entry.getId() < 0){
			return ;
		}
		synchronized (nodeMap) {
			nodeMap.remove(EntryTypeAndID.getInstance(entry.getEntryType(),entry.getId()));
		}
	}
	
	protected void removeFolderNode(long folderId){
		if(folderId < 0) return;
		synchronized (folderMap) {
			folderMap.remove(new Long(folderId));
		}
	}
	
	/**
	 * 返回所有子孙文件夹和节点
	 * @return List
	 */
	protected List removeAll(){
		List list = new ArrayList();
		EntryTreeFolderNode[] fits = getFolderNodes();
		if(fits != null) {
			for(int i = 0; i < fits.length; i++){
				list.add(fits[i].getFolder());
				list.addAll(fits[i].removeAll());
			}
		}
		Entry[] entrys = getNodes();
		if(entrys != null) {
			for(int i = 0; i < entrys.length; i++){
				list.add(entrys[i]);
			}
		}
		return list; 
	}
	
	/**
	 * 模板(非文件夹)
	 * @return
	 */
	public Entry[] getNodes(){
		Entry[] entrys = null;
		synchronized (nodeMap) {
			Iterator iter = nodeMap.entrySet().iterator();
			List list = new ArrayList(nodeMap.size());
			while (iter.hasNext()) {
	            list.add(((Map.Entry)iter.next()).getValue());
	        }
			entrys = (Entry[])list.toArray(new Entry[list.size()]);
			Arrays.sort(entrys,SORTINFOComparatorForEntry.getInstance());
		}
		return entrys;
	}
	
	/**
	 * Same snapshot as getNodes(), limited to leaves whose entry type equals entryType.
	 */
	public Entry[] getNodes(int entryType){
		Entry[] entrys = null;
		synchronized (nodeMap) {
			Iterator iter = nodeMap.entrySet().iterator();
			List list = new ArrayList(nodeMap.size());
			while (iter.hasNext()) {
				Entry entry = (Entry)((Map.Entry)iter.next()).getValue();
				if(entry.getEntryType() == entryType){
					
					list.add(entry);
				}
	        }
			entrys = (Entry[])list.toArray(new Entry[list.size()]);
			Arrays.sort(entrys,SORTINFOComparatorForEntry.getInstance());
		}
		return entrys;
	}
	
	/**
	 * Checks this node's leaves of the given type first and then recurses into each subfolder,
	 * returning at the first id match.
	 */
	public boolean hasEntry(int entryType, long entryId){
		Entry[] entrys = getNodes(entryType);
		for (Entry entry : entrys) {
			if(entry.getId() == entryId){
				return true;
			}
		}
		EntryTreeFolderNode[] nodes = getFolderNodes();
		for (EntryTreeFolderNode entryTreeFolderNode : nodes) {
			if(entryTreeFolderNode.hasEntry(entryType , entryId)){
				return true;
			}
		}
		return false;
	}
	
	public long getNodeEntryID(){
		return entry.getId();
		
	}

	
	/**
	 * 获得子目录节点
	 * @return EntryTreeFolderNode[]
	 */
	public EntryTreeFolderNode[] getFolderNodes(){
		EntryTreeFolderNode[] fits = null;
		synchronized (folderMap) {
			Iterator iter = folderMap.entrySet().iterator();
			List list = new ArrayList(folderMap.size());
			while (iter.hasNext()) {
	            list.add(((Map.Entry)iter.next()).getValue());
	        }
			fits = (EntryTreeFolderNode[])list.toArray(new EntryTreeFolderNode[list.size()]);
			Arrays.sort(fits,SORTINFOComparator.getInstance());
		}
		return fits;
	}
	
	public FolderEntry getFolder(){
		return entry;
	}
	
	/**
	 * Hands out the result of clone() instead of the cached folder; a CloneNotSupportedException
	 * is rethrown unchecked.
	 */
	protected FolderEntry getLClonedFolderEntry(){
		try {
			return (FolderEntry)entry.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}
	
	protected long getFolderParentID(){
		return entry.getParentId();
	}
	
	protected void setFolder(FolderEntry entry){
		this.entry = entry;
	}

	
	/**
	 * 创建基于EntryTreeFolderManager的JSON.
	 */
	public JSONObject createManagerJSONConfig(long userID) throws Exception{

		// Starts the recursion at this node with no inherited edit right.
		Set entryPV = UserControl.getInstance().getAllEntryPrivileges(userID);
		return createManagerJSONConfig(entryPV , false);
	}

	//这边权限是根据模板权限来判断的.
	private JSONObject createManagerJSONConfig(Set privilegeSet, boolean useEntryrestriction) throws JSONException{
		// The parent's edit result is passed down, so once one folder grants edit, every folder
		// below it gets "permission" too. If edit-report authority is switched off, every folder
		// counts as editable.
		boolean edit = useEntryrestriction;
		FolderEntry entry = this.entry;
		if(!FSConfig.getProviderInstance().getAuthorizeAttr().isEditReportAuthority()) {
			edit = true;
		}else{
			// The probe's flag values do not matter for the match, because equals ignores them;
			// hasEditPrivileges reads the stored record and requires its edit flag to be exactly
			// 1.
			if(privilegeSet != null && hasEditPrivileges(privilegeSet, EntryTypeAndID.getInstance(entry.getEntryType(),entry.getId(), 1,1,1))) {
				edit = true;
			}
		}
		EntryTreeFolderNode[] fits = this.getFolderNodes();
		JSONArray child = null ;
		// child stays null only when there are no subfolders. If subfolders exist but all are
		// filtered out, an empty array is kept and the node still reports hasChildren true.
		if(!ArrayUtils.isEmpty(fits)){
				child = new JSONArray();
			for(int i = 0; i < fits.length; i++){
				JSONObject o = fits[i].createManagerJSONConfig(privilegeSet, edit);
				if(o != null)
					child.put(o);
			}
		}
		//有编辑权限的报表也让显示出来. 强行把它们认为是子文件
		boolean hasEditlf = true;
		if(FSConfig.getProviderInstance().getAuthorizeAttr().isEditReportAuthority()) {
			hasEditlf = hasEditLeafPrivilege(privilegeSet, EntryTypeAndID.getInstance(entry.getEntryType(),entry.getId()));
		}
		// The folder is dropped only if it has no edit right (own or inherited), no surviving
		// child folder, and no edit record of its own.
		if(edit == false && (child == null ||child.length() == 0) && !hasEditlf){
			return null;
		}

		JSONObject fileObject = this.entry.createJSONConfig(false);

		if(edit){
			fileObject.put("permission", true);
		}
		if(child != null){
			fileObject.put("ChildNodes", child);
			fileObject.put("hasChildren", true);
		}else{
			fileObject.put("leaf", true);
			fileObject.put("hasChildren", false);
		}
		return fileObject;
	}
	
	
	/**
	 * 所有节点(不做权限判断)
	 * @return JSONArray
	 * @throws JSONException
	 */
	public JSONArray createAllEntryJSONArrayNoCheck() throws JSONException{
		// 7: 所有设备
		JSONArray array = createAllDeviceFSEntryJSONArray(null, null, true, false, 7L);
		// Callers get an empty array instead of the null that the builder returns when nothing
		// qualifies.
		if(array == null){
			return new JSONArray();
		}
		return array;
	}
	
	/**
	 * 所有固定权限节点. 其分配受用户组权限控制，只允许用户分配本用户权限范围内. 
	 * @return JSONArray
	 * @throws JSONException
	 */
	public JSONArray createAuthorizedEntryJSONArray(long userID) throws Exception{
		Set pvset = UserControl.getInstance().getAllEntryPrivileges(userID);		
		// With grade authority on, records whose authorized flag is 0 are taken out, so only
		// entries the user may assign remain. They are gathered first and removed after the loop,
		// not while iterating.
		Set disableSet = new HashSet();
		Iterator iterator = pvset.iterator();
		while (iterator.hasNext()) {
			EntryTypeAndID entry = (EntryTypeAndID) iterator.next();
			if(entry.getAuthorized() == 0 && FSConfig.getProviderInstance().getAuthorizeAttr().isGradeAuthority()){
				disableSet.add(entry);
			}
		}
		pvset.removeAll(disableSet);
		// Favorites are not attached, and all devices are included.
		return createDeviceEntryJSONArrayOfPrivilegeSet(pvset, userID, false, 7L);
	}
	
	/**
	 * 所有节点，以json的形式返回基于EntryTreeFolderManager
	 * @return JSONArray
	 * @throws JSONException
	 */
	public JSONArray createAllEntryJSONArray(long userID, boolean withfav) throws Exception{
		return createAllDeviceEntryJSONArray(userID, withfav, 7L);
	}
	
	/**
	 * 所有设备模板的所有节点
	 * @param userID
	 * @param withfav
	 * @return
	 * @throws Exception
	 */
	public JSONArray createAllDeviceEntryJSONArray(long userID, boolean withfav, long deviceConfig) throws Exception{
		Set pvset = UserControl.getInstance().getAllEntryPrivileges(userID);
		return createDeviceEntryJSONArrayOfPrivilegeSet(pvset, userID, withfav, deviceConfig);
	}
	
	/**
	 * 第一层的模块列表FolderEntry。
	 * @return
	 */
	public FolderEntry[] getAllShowFolderNoPVCheck(){
		// Direct child folders only, with no recursion and no privilege check.
		EntryTreeFolderNode[] nodes = this.getFolderNodes();
		List res = new ArrayList();
		if(nodes != null){
			for(int i = 0; i < nodes.length ; i++){
				res.add(nodes[i].getLClonedFolderEntry());
			}
			return (FolderEntry[])res.toArray(new FolderEntry[res.size()]);
		}
		return null;
	}
	
	/**
	 * 最终显示的第一层的模块列表
	 * @return FolderEntry[]
	 */
	public FolderEntry[] getShowFolderEntrys(long userID) throws Exception{
		Set pvset = UserControl.getInstance().getAllEntryPrivileges(userID);

		boolean allprivilege = false;
		// A record with type 0 and id -1 means full privilege, so every first-level folder is
		// shown; otherwise each folder must pass isVisible.
		if(pvset != null && pvset.contains(EntryTypeAndID.getInstance(0, -1))){
			allprivilege = true;
		}
		EntryTreeFolderNode[] nodes = this.getFolderNodes();
		List res = new ArrayList();
		if(nodes != null){
			for(int i = 0; i < nodes.length ; i++){
				if(allprivilege || nodes[i].isVisible(pvset))
					res.add(nodes[i].getLClonedFolderEntry());
			}
			return (FolderEntry[])res.toArray(new FolderEntry[res.size()]);
		}
		return null;
	}
	
	
	//此处的权限已是展开权限. 以某一权限过滤. 
	//此处的权限应检索出所指定的若干设备的交集模板. 
	private JSONArray createDeviceEntryJSONArrayOfPrivilegeSet(Set privilegeSet, long userID, boolean withfav, long sortCriteria) throws Exception{
		// The full-privilege probe matches any record with type 0 and id -1, whatever its flags.
		boolean allprivilege = false;
		EntryTypeAndID tmpentry = EntryTypeAndID.getInstance(0, -1,1,0,0);
		if(privilegeSet != null && privilegeSet.contains(tmpentry)){
			allprivilege = true;
		}
		Map favnodemap = null;
		// Favorites are mapped from (type, entry id) to the favorite's own id, so each emitted
		// leaf can look up its "favoriteid".
		if(withfav){
			List favnodesList = UserControl.getInstance().getFavoriteNodes(userID);
			if(favnodesList != null){
				favnodemap = new HashMap();
				Iterator iterator = favnodesList.iterator();
				while (iterator.hasNext()) {
					FavoriteNode node = (FavoriteNode) iterator.next();
					favnodemap.put(EntryTypeAndID.getInstance(node.getType(),node.getEntryid()), new Long(node.getId()));
				}
			}			
		}
		JSONArray entrys = createAllDeviceFSEntryJSONArray(privilegeSet, favnodemap, allprivilege, true, sortCriteria);
		if(entrys == null){
			return new JSONArray();
		}
		return entrys;
	}
	

	/**
	 * True if the folder itself, any direct leaf, or any folder below it has a record in pvset.
	 * Only presence counts, not the flag values; a null set is never visible.
	 */
	private boolean isVisible(Set pvset){
		if(pvset == null) return false;
		FolderEntry folder = this.getFolder();
		if(pvset.contains(
				EntryTypeAndID.getInstance(folder.getEntryType(),folder.getId())
				)){
			return true;
		}
		Entry[] entrys = this.getNodes();
		if(entrys != null){
			for(int i = 0; i < entrys.length ; i++){
				if(pvset.contains(
						EntryTypeAndID.getInstance(entrys[i].getEntryType(),entrys[i].getId())
						)){
					return true;
				}
			}
		}
		EntryTreeFolderNode[] nodes = this.getFolderNodes();
		if(nodes != null){
			for(int i = 0; i < nodes.length ; i++){
				if(nodes[i].isVisible(pvset)){
					return true;
				}
			}
		}
		return false;

	}
	

	
	/**
	 * The child array is built first. Without inherited privilege and with no visible children the
	 * folder is dropped. A kept folder always gets view and design 1, while edit comes from its
	 * own resolved record.
	 */
	private JSONObject createDeviceFSJSONConfig(Set privilegeSet,Map favnodemap, boolean hasSomePV, long deviceConfig) throws JSONException{
		JSONArray entrys =createAllDeviceFSEntryJSONArray(privilegeSet,favnodemap, hasSomePV, true, deviceConfig);
		if(!hasSomePV && entrys == null){
			return null;
		}
		JSONObject fileObject = entry.createJSONConfig(true);
		fileObject.put("ChildNodes", entrys);
		fileObject.put("view", 1);
		fileObject.put("design", 1);		
		EntryTypeAndID tmpentry = EntryTypeAndID.getInstance(entry.getEntryType(),entry.getId());
		EntryTypeAndID tt =  FSPrivilegeTools.getInstance().getEntryPrivilege(privilegeSet, tmpentry);
		fileObject.put("edit", tt.getEdit());
		return fileObject;
	}
	
	/**
	 * 创建所有设备FS类型的JSONArray
	 * @param privilegeSet
	 * @param favnodemap
	 * @param allprivilege
	 * @param checkShowAccepet
	 * @return
	 * @throws JSONException
	 */
	private JSONArray createAllDeviceFSEntryJSONArray(Set privilegeSet,Map favnodemap, boolean allprivilege, boolean checkShowAccepet, long deviceConfig) throws JSONException{
		JSONArray child = new JSONArray();
		if(privilegeSet != null) {
			FolderEntry entry = this.entry;
			EntryTypeAndID tmpentry = EntryTypeAndID.getInstance(entry.getEntryType(),entry.getId());
			// A view flag of 1 on this folder's resolved record turns on allprivilege for
			// everything below it. So a user who can view folder 10 sees all of its subfolders and
			// leaves, even without their own records.
			EntryTypeAndID tt =  FSPrivilegeTools.getInstance().getEntryPrivilege(privilegeSet, tmpentry);
			if(tt.getView() == 1){
				allprivilege = true;
			}
		}
		//第一层 文件夹
		EntryTreeFolderNode[] fits = this.getFolderNodes();
		if(fits != null){
			for(int i = 0; i < fits.length; i++){
				// A folder is kept when its device bits overlap the mask. For example, config 2
				// with mask 7 gives 2 & 7 = 2, so it is kept; with mask 1 it gives 0, so it is
				// skipped.
				if((fits[i].getFolder().getMobileDeviceConfig() & deviceConfig) != 0){
					JSONObject o = fits[i].createDeviceFSJSONConfig(privilegeSet, favnodemap, allprivilege,deviceConfig);
					if(o != null) {
						child.put(o);
					}
				}				
			}
		}

		//第二层 显示带授权的模板文件CPT,FRM+分页预览CPT
		if(checkShowAccepet){
			addDeviceLeafEntryJSONArray(child, privilegeSet, favnodemap, allprivilege, true, deviceConfig);
		}
		// null, not an empty array, tells the calling folder that nothing below it is visible.
		if(child.length() == 0)	return null;
		return child;
	}
	
	/**
	 * 判断用户是否对报表有编辑权限
	 * @param pvset 
	 * @param type
	 * @return
	 */
	private boolean hasEditPrivileges(Set pvset, EntryTypeAndID type){
		// This is a linear scan because the flags must be read from the stored record; contains()
		// would match on type and id alone. Only edit == 1 counts.
		Iterator iterator = pvset.iterator();
		while (iterator.hasNext()) {
			EntryTypeAndID entry = (EntryTypeAndID) iterator.next();
			if(ComparatorUtils.equals(entry, type) && entry.getEdit()==1){
				return true;
			}
		}
		return false;
	}
	
	/**
	 *  判断用户是否对报表有编辑权限
	 */
	private boolean hasEditLeafPrivilege(Set pvset, EntryTypeAndID type){
		// Unlike hasEditPrivileges, any non-zero edit flag is accepted here.
		Iterator iterator = pvset.iterator();
		while (iterator.hasNext()) {
			EntryTypeAndID entry = (EntryTypeAndID) iterator.next();
			if(ComparatorUtils.equals(entry, type) && entry.getEdit() != 0L){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 创建所有模板节点json
	 * @return
	 * @throws JSONException
	 */
	public JSONArray createLeafEntryJSONArray() throws JSONException{
		JSONArray array = new JSONArray();
		// No privilege filtering: there is no privilege set, every leaf is allowed, the plain
		// (non-show) JSON is used, and all devices are included.
		addDeviceLeafEntryJSONArray(array, null, null , true, false, 7L);

		return array;
	}
	
	/**
	 * 创建有编辑权限的模板节点json
	 * @return JSONArray
	 * @throws Exception
	 */
	public JSONArray createLeafEntryJSONArray(long userId) throws Exception{
		Set pvset = UserControl.getInstance().getAllEntryPrivileges(userId);

		JSONArray array = new JSONArray();
		addEditableLeafEntryJSONArray(array, pvset);
		return array;

	}
	/**
	 * 不返回没有编辑权限的节点.
	 * @param array
	 * @param pvset
	 * @throws Exception
	 */
	private void addEditableLeafEntryJSONArray(JSONArray array, Set pvset) throws Exception{
		// Handles only this node's direct leaves, with no recursion into subfolders.
		Entry[] entrys = this.getNodes();
		List childentry = new ArrayList();
		if(entrys != null){
			for(int i = 0; i < entrys.length; i++){
				EntryTypeAndID tt  = FSPrivilegeTools.getInstance().getEntryPrivilege(pvset,
						EntryTypeAndID.getInstance(entrys[i].getEntryType(),entrys[i].getId()));
				// When edit-report authority is on, a leaf whose resolved edit flag is not 1 is
				// skipped through the empty branch.
				if(FSConfig.getProviderInstance().getAuthorizeAttr().isEditReportAuthority() && tt.getEdit() != 1) {
				}else{
					// A FileEntry that is not Cpr produces nothing. A Cpr one is built by a
					// CacheProcessor registered with StableFactory, and is skipped when none is
					// registered.
					if(entrys[i] instanceof FileEntry){
						FileEntry entry = (FileEntry)entrys[i];
						if(entry.isCpr()){
							CacheProcessor cp = (CacheProcessor) StableFactory.getMarkedInstanceObjectFromClass("CacheProcessor", CacheProcessor.class);
							if(cp != null){
								cp.createScheduleFileEntryJSONObject(childentry, array, false, null, entrys[i], tt, this);
							}
						}
					}else{
						createEntryJSONConfig(array, false,null,entrys[i], tt);
					}
				}
			}
		}
		
	}
	
	/**
	 * 所有的权限模板,按设备区分
	 * @param array
	 * @param pvset
	 * @param favnodemap
	 * @param tt
	 * @throws JSONException
	 */
	 private void addDeviceLeafEntryJSONArray(JSONArray array, Set pvset,Map favnodemap, boolean tt, boolean checkShowAccept, long deviceConfig) throws JSONException{
		// When tt is true every leaf is passed on whatever its view flag; otherwise the resolved
		// record needs view == 1. One childentry list is shared by every CacheProcessor call in
		// this loop.
		Entry[] entrys = this.getNodes();
		List childentry = new ArrayList();
		if(entrys != null){
			for(int i = 0; i < entrys.length; i++){
				EntryTypeAndID tmpentry = EntryTypeAndID.getInstance(entrys[i].getEntryType(),entrys[i].getId());
				EntryTypeAndID entryTypeAndID = FSPrivilegeTools.getInstance().getEntryPrivilege(pvset, tmpentry);
					if(tt == true || entryTypeAndID.getView() == 1){
						createDeviceLeafEntryJSONConfig(array, childentry, favnodemap, entrys[i],entryTypeAndID, checkShowAccept, deviceConfig);
					}
			}
		}
	}
	
	private void createDeviceLeafEntryJSONConfig(JSONArray array, List childentrys , Map favnodemap ,Entry entry, EntryTypeAndID entryTypeAndID, boolean checkShowAccept, long deviceConfig) throws JSONException{
		
		if(!shouldShow(entry, deviceConfig)) return;

		if(isCpr(entry)){
			CacheProcessor cp = (CacheProcessor) StableFactory.getMarkedInstanceObjectFromClass("CacheProcessor", CacheProcessor.class);
			if(cp != null){
				cp.createScheduleFileEntryJSONObject(childentrys, array, checkShowAccept, favnodemap , entry, entryTypeAndID, this);
			}
		}else{
			createEntryJSONConfig(array, checkShowAccept,favnodemap,entry, entryTypeAndID);
		}
	}
	
	/**
	 * A FileEntry passes only if it is Cpr, and a MobileBaseEntry only if its device bits overlap
	 * deviceConfig. Every other entry passes.
	 */
	private boolean shouldShow(Entry entry, long deviceConfig){
		if (entry instanceof FileEntry) {
			if(!((FileEntry) entry).isCpr()) return false;
		}

		if(entry instanceof MobileBaseEntry){
			if((((MobileBaseEntry)entry).getMobileDeviceConfig() & deviceConfig) == 0L) return false;
		}

		return true;
	}
	
	private boolean isCpr(Entry entry){
		return entry instanceof  FileEntry && ((FileEntry) entry).isCpr();
	}
	
	private void createScheduleFileEntryJSONObject(List createdEntrys, JSONArray array, boolean checkShowAccept,Map favnodemap ,Entry entry, EntryTypeAndID tt, EntryTreeFolderNode node){
		
	}
	
	/**
	 * 第二层JSON
	 * @param array
	 * @throws JSONException
	 */
	private void createEntryJSONConfig(JSONArray array, boolean checkShowAccept,Map favnodemap ,Entry entry, EntryTypeAndID tt) throws JSONException{
		// tt doubles as the favorites key, which works because equals ignores the flags. When tt
		// is null, a plain key is built, and view, design and edit are all written as 0.
		JSONObject nodeObject = checkShowAccept ? entry.createShowJSONConfig() :entry.createJSONConfig();
		if(favnodemap != null){
			if(tt == null){
				tt = EntryTypeAndID.getInstance(entry.getEntryType(),entry.getId());
			}
			Long favid =(Long) favnodemap.get(tt);
			if(favid != null){
				nodeObject.put("favoriteid",favid.longValue());
			}
		}
		nodeObject.put("showType",entry.getShowType());
		nodeObject.put("view",tt == null ? 0L:tt.getView());
		nodeObject.put("design",tt == null ? 0L:tt.getAuthorized());
		nodeObject.put("edit",tt == null ? 0L:tt.getEdit());
		array.put(nodeObject);
	}
	
	/**
	 * Only entries with equal type prefixes are ordered, by sort index (0 means unset and sorts
	 * last as Integer.MAX_VALUE) and then by id. For example, indexes 3 and 0 give a negative
	 * difference, so 3 comes first. Entries with different prefixes compare equal and keep their
	 * snapshot order.
	 */
	private static class SORTINFOComparatorForEntry implements Comparator{
		private static SORTINFOComparatorForEntry instance = new SORTINFOComparatorForEntry();
		public static SORTINFOComparatorForEntry getInstance(){
			return instance;
		}
		public int compare(Object o1, Object o2) {
			BaseEntry e1 = (BaseEntry)o1;
			BaseEntry e2 = (BaseEntry)o2;
			if(ComparatorUtils.equals(e1.getTypePrefix(),e2.getTypePrefix())){
				long res = (e1.getSortindex() == 0 ? Integer.MAX_VALUE:e1.getSortindex())
				- (e2.getSortindex() == 0 ? Integer.MAX_VALUE: e2.getSortindex());
				if(res > 0L){
					return 1;
				}else if(res == 0L){
					res = e1.getId() - e2.getId();
					if(res > 0L){
						return 1;
					}else if(res == 0 ){
						return 0;
					}else{
						return -1;
					}
				}else{
					return -1;
				}
			}
			return 0;
		}
	}
	
	/**
	 * Unwraps folder nodes to their FolderEntry and orders them as SORTINFOComparatorForEntry
	 * does, but without the prefix check; anything that is not a BaseEntry compares equal.
	 */
	private static class SORTINFOComparator implements Comparator{
		private static SORTINFOComparator instance = new SORTINFOComparator();
		public static SORTINFOComparator getInstance(){
			return instance;
		}
		public int compare(Object o1, Object o2) {
			if(o1 instanceof EntryTreeFolderNode){
				o1 = ((EntryTreeFolderNode)o1).getFolder();
				o2 = ((EntryTreeFolderNode)o2).getFolder();
			}
			if(o1 instanceof BaseEntry && o2 instanceof BaseEntry){
				BaseEntry e1 = (BaseEntry)o1;
				BaseEntry e2 = (BaseEntry)o2;
				long res = (e1.getSortindex() == 0 ? Integer.MAX_VALUE:e1.getSortindex())
				- (e2.getSortindex() == 0 ? Integer.MAX_VALUE: e2.getSortindex());
				if(res > 0L){
					return 1;
				}else if(res == 0L){
					res = e1.getId() - e2.getId();
					if(res > 0L){
						return 1;
					}else if(res == 0 ){
						return 0;
					}else{
						return -1;
					}
				}else{
					return -1;
				}
			}
			return 0;
		}
	}
}
