/*
 * Manages custom roles: creating, renaming and deleting them, reading and changing their
 * privileges, and adding or removing their users. Reads go to CustomRoleCacheImpl or straight to
 * the custom-role DAO from FSConfig's provider. A virtual super role with ID -999 is never stored;
 * each reader checks for it first and answers with everything available. Each privilege update
 * takes a per-role lock from IDLockCreator, writes the add and delete sets through the DAO, and
 * releases the lock in a finally block. It then reloads that privilege kind from the DAO into the
 * cache, and rebuilds the whole cache if that reload fails.
 */
package com.fr.fs.control;

import com.fr.data.dao.RelationObject;
import com.fr.fs.FSConfig;
import com.fr.fs.PlateFactory;
import com.fr.fs.RoleCheckUtils;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.RoleDataConnectionPrivilege;
import com.fr.fs.base.entity.RoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.RoleEntryPrivilege;
import com.fr.fs.base.entity.RoleHomePagePrivilege;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.RoleTemplatePrivilege;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.CustomRoleCacheImpl;
import com.fr.fs.cache.EntryTypeAndID;
import com.fr.fs.cache.IDLockCreator;
import com.fr.fs.cache.UserCacheImpl;
import com.fr.fs.web.FSConstants;
import com.fr.general.FRLogger;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Used as a lazily created shared instance held in the static field sc; most methods call back
 * into getInstance or into other controls' singletons.
 */
public class CustomRoleControl {
    /**
     * Supplies the per-role lock object that each write below synchronizes on; every getIDLock
     * here is paired with a releaseIDLock in a finally block, so an exception inside the DAO call
     * still releases it.
     */
    private final IDLockCreator sroleDaoIDLockCreator = new IDLockCreator();
    /**
     * Cleared by reset, after which getInstance builds a new controller with a new lock creator;
     * references taken earlier keep the old object.
     */
    private static CustomRoleControl    sc = null;
    
    /**
     * Builds the instance on the first call and returns the same object on later calls until reset
     * sets sc back to null.
     */
    public static CustomRoleControl getInstance(){
        if(sc==null) {
            sc = new CustomRoleControl();
        }
        
        return sc;
    }
    
    /**
     * 类似商用数据库的超级用户(SUPERUSER)，超级管理员(SUPERADMIN)角色,
     * 此角色拥有的权限是最大的, 
     * @return
     */
    public long getSuperCustomRoleID(){
    	// Negative, so every update method guarded by roleID<0 and deleteCustomRole skip the super
    	// role, while readers compare against this value before touching the cache or DAO.
    	return -999L;
    }
    
    /**
     * 超级角色的名字
     * @return 
     */
    public String getSupperRoleName(){
    	return "SUPERROLE";
    }
    /**
     * 根据自定义角色ROLEID得到自定义角色,
     * 如果此角色是超级角色,返回虚拟生成的超级角色
     * @param roleid
     * @return
     * @throws Exception
     */
    public CustomRole getCustomRole(long roleid) throws Exception{
        //增加超级角色后，如果是超级角色就需要拦截虚拟生成一个超级角色(借用到以类似别的地方拿到的角色)
    	if(roleid==getSuperCustomRoleID()){
    	    // The super role exists only in memory: a fresh CustomRole is built on each call and
    	    // never saved, so changes to it are not kept.
    	    CustomRole role = new CustomRole(roleid);
    	    role.setRolename(getSupperRoleName());
    	    role.setDescription(FSConstants.CUSTOMROLE.COMPATIABLE_SUPER_SROLE_NAME);
    		return role;
    	}
    	
        // Ordinary roles are read from the DAO, not from CustomRoleCacheImpl, so this sees stored
        // changes even when the cache is stale.
        return FSConfig.getProviderInstance().getControl().getCustomRoleDAO().findByID(roleid);
    }
   
    /**
     * 获得用户所有的自定义角色
     * @param userid
     * @return
     * @throws Exception
     */
    public Set<CustomRole> getCustomRoleSet(long userid)throws Exception{
        // Collects every role whose user-ID set contains the given user; for example, with roles
        // 1, 2 and 3 and user 5 only in role 2, the result holds role 2 alone.
        Set<CustomRole> roleSet = new HashSet<CustomRole>();
        //得到所有自定义角色
        List<CustomRole> srl = getAllCustomRole();
        //得到所有包含这个用户的自定义角色
        boolean contain;
        Set<Long> userIDSet;
        long roleID;
        for(CustomRole role : srl){
            roleID = role.getId();
            // One DAO user query per role, so the cost grows with the number of roles;
            // contains(userid) autoboxes the long to a Long, which matches the Long values
            // getUsersID stores.
            userIDSet = getUsersID(roleID);
            contain = userIDSet.contains(userid);
            if(contain){
                roleSet.add(role);
            }
        }
        return roleSet;
    }
    
    /**
     * 保存自定义角色
     * @param role --角色
     * @throws Exception
     */
    public boolean addCustomRole(CustomRole role) throws Exception{
        // A null role returns false without touching the DAO or the cache.
        if(role==null) return false;
        
        // The ID is reset to -1 before saving, so save is expected to assign the real ID; any ID
        // the caller set is discarded.
        role.setId(-1L); 
        
        FSConfig.getProviderInstance().getControl().getCustomRoleDAO().save(role);
        
        // A still-negative ID after save is taken as failure: nothing is cached and false is
        // returned.
        if(role.getId()>=0){
            try{
                CustomRoleCacheImpl.getInstance().cacheNew(role);
            }catch(Exception e){
                // If adding the single role to the cache fails, the whole role cache is rebuilt so
                // it matches the DAO; the method still returns true because the save succeeded.
                CustomRoleCacheImpl.getInstance().reInitCache();
            }
            
            return true;
        }
        
        return false;
    }
    
    /**
     * 得到所有自定义角色
     * @return --所有自定义角色
     * @throws Exception
     */
    public List<CustomRole> getAllCustomRole()throws Exception{
        return FSConfig.getProviderInstance().getControl().getCustomRoleDAO().findAll();
    }
    
    /**
     * 根据自定义角色ROLEID，得到其权限下的自定义角色信息
     * @param roleid --自定义角色ROLEID
     * @return JSONArray  自定义角色信息
     * @throws Exception
     */
    public JSONArray getCustomRoleInfoPrivilege(long roleid)throws Exception{
    	
    	
    	// The super role may see every custom role, so the full list is returned without reading
    	// any privilege entries.
    	if(roleid==getSuperCustomRoleID()){
    		return getAllCustomRoleInfo();
    	}
    	
        JSONArray ja = new JSONArray();
        // Starts empty, so if the user cache lookup throws, the error is only logged and the loop
        // matches nothing, giving an empty array.
        Set<RoleDepAndCRolePrivilege> depAndSRolePrivileges = new HashSet<RoleDepAndCRolePrivilege>();
		try {
			depAndSRolePrivileges = UserCacheImpl.getInstance().getAllDepAndCRolePrivileges(roleid);
		} catch(Exception e) {
			FRLogger.getLogger().error(e.getMessage());
		}
        List<CustomRole> setSrl = getAllCustomRole();
        CustomRole srole;
        JSONObject jo;
        if(setSrl != null){
            //在所有自定义角色中匹配，添加到自定义角色权限中
            int sroleSize = setSrl.size();
            // Outer loop over all roles and inner loop over the role's privilege entries; an entry
            // matches a role when its type is 2 and its ID equals that role's ID.
            for(int i=0; i<sroleSize; i++){
                srole = setSrl.get(i);
                for(RoleDepAndCRolePrivilege p : depAndSRolePrivileges) {
                    // An entry with ID -2 and type 0 makes the method return every custom role at
                    // once, discarding matches collected so far; it is only reached when there is
                    // at least one role to iterate over.
                    if(p.getDeporcroleid() == -2&& 
                    		p.getType() == 0) {
                        return getAllCustomRoleInfo();
                    }
                    if(p.getType() == 2&& srole.getId() == p.getDeporcroleid()){
                        jo = srole.createJSONConfig();
                        ja.put(jo);
                        // The break stops scanning entries once a role has matched, so a role
                        // named by several type-2 entries is still added only once.
                        break;
                    }
                }
            }
        }
        
        return ja;
    }
    
    /**
     * 得到所有自定义角色信息
     * @return
     * @throws Exception
     */
    public JSONArray getAllCustomRoleInfo()throws Exception{
        JSONArray ja = new JSONArray();
        List<CustomRole> srl = getAllCustomRole();
        CustomRole role;
        // A null list from the DAO yields an empty array; otherwise the order follows the DAO's
        // list.
        if(srl!=null){
            int size = srl.size();
            for(int i=0;i<size;i++){
                role = srl.get(i);
                ja.put(role.createJSONConfig());
            }    
        }
        
        return ja;
    }
    
    /**
     * 删除自定义角色
     * @param roleid
     * @return
     * @throws Exception
     */
    public boolean deleteCustomRole(long roleid)throws Exception{
    	// Negative IDs, including the super role's -999, are refused before any lock is taken or
    	// privilege is touched.
    	if(roleid<0) return false;
        
        Object lockID = sroleDaoIDLockCreator.getIDLock(roleid);
        
        boolean ret = false;
        
        
        // The role's current entry, module and department/custom-role privileges are read from the
        // cache so they can be passed back as delete sets.
        List<EntryTypeAndID> etiList = getInstance().getAllEntryPrivileges(roleid);
        List<RoleModulePrivilege> rmList = getInstance().getAllModulePrivileges(roleid);
        List<String> dpList = getInstance().getAllDepAndCRolePrivilegeDescriptions(roleid);
        
        
        // Each update call gets null to add and the whole current list to delete, which clears
        // those privileges in the DAO and refreshes the cache before the role row itself is
        // removed; each call takes and releases its own lock.
        getInstance().updateEntryPrivileges(roleid, null, new HashSet<EntryTypeAndID>(etiList));
        getInstance().updateModulePrivileges(roleid, null, new HashSet<RoleModulePrivilege>(rmList));
        getInstance().updateDepAndCRolePrivileges(roleid, null, new HashSet<String>(dpList));

        
        try{
        	// The row delete runs while holding the role's lock object, and the finally block
        	// releases it whether or not deleteByID throws.
        	synchronized (lockID) {
        		ret = FSConfig.getProviderInstance().getControl().getCustomRoleDAO().deleteByID(roleid);
        	}
        }finally{
        	sroleDaoIDLockCreator.releaseIDLock();
        }
        
        // Caches are changed only when the DAO reports the delete succeeded; on false they are
        // left alone and false is returned.
        if(ret){
            try{
                CustomRoleCacheImpl.getInstance().removeCache(roleid);
                UserCacheImpl.getInstance().refreshAfterDelSRole(roleid);
            }catch(Exception e){
                // If removing the role from the role cache fails, the whole role cache is rebuilt
                // instead.
                CustomRoleCacheImpl.getInstance().reInitCache();
            }
            try{
                // The user cache is refreshed again in its own block, so a failure here clears the
                // entire user cache rather than touching the role cache.
                UserCacheImpl.getInstance().refreshAfterDelSRole(roleid);
            }catch(Exception e){
                UserCacheImpl.getInstance().removeAllCache();
            }
        }
        
        return ret;
    }
    
    /**
     * 根据角色ROLEID得到角色名称
     * @param roleid
     * @return
     */
    public String getCustomRoleName(long roleid){
        // The super role's name is answered without a lookup; other names come from the role
        // cache, not the DAO.
        if(roleid==getSuperCustomRoleID()) return getSupperRoleName();
        return CustomRoleCacheImpl.getInstance().getSRoleName(roleid);
    }
    /**
     * 修改自定义角色名
     * @param roleid --roleid
     * @param name --自定义名
     * @return
     * @throws Exception
     */
    public boolean updateCustomRoleName(long roleid ,String name)throws Exception{
        // The cache is only refreshed when the DAO reports the rename worked.
        if(FSConfig.getProviderInstance().getControl().getCustomRoleDAO().updateRoleName(roleid, name)){
            try{
                CustomRoleCacheImpl.getInstance().refreshCustomRoleName(roleid, name);
            }catch(Exception e){
                // A failed cache rename falls back to rebuilding the whole cache; true is still
                // returned because the stored name changed.
                CustomRoleCacheImpl.getInstance().reInitCache();
            }
            return true;
        }
        return false;
    }
    
    /**
     * 根据角色名称得到角色信息
     * @param roleName --角色名称
     * @return CustomRole --自定义角色 or null
     * @throws Exception
     */
    public CustomRole findByCustomRoleName(String roleName)throws Exception{
        // Goes straight to the DAO, so a role created moments ago is found even before any cache
        // refresh.
        return FSConfig.getProviderInstance().getControl().getCustomRoleDAO().findByRoleName(roleName);
    }
    
    
    /**
     * 得到roleid下的所有实体权限
     * 超级角色下,返回-1,1,1,1
     * @param roleID --角色ID
     * @return List<EntityTypeAndID>
     */
    public List<EntryTypeAndID> getAllEntryPrivileges(long roleID){
    	// The super role's single entry is built fresh on each call instead of being read from the
    	// cache.
    	if(roleID == getSuperCustomRoleID()){
    		List<EntryTypeAndID> ret = new ArrayList<EntryTypeAndID>(1);
    		ret.add(EntryTypeAndID.getInstance(0, -1L, 1, 1, 1));
    		return ret;
    	}
    	
        return CustomRoleCacheImpl.getInstance().getAllEntryPrivileges(roleID);
    }
    /**
     * 返回每项entry的JSON形式
     * @param roleID
     * @return
     */
    public List<JSONObject> getAllEntryPrivilegesJO(long roleID){
        List<JSONObject> entryPrivileges = new ArrayList<JSONObject>();
        List<EntryTypeAndID> temp = getAllEntryPrivileges(roleID);
        // Conversion failures are logged and that entry is skipped, so the result may be shorter
        // than the entry list.
        for(EntryTypeAndID eti : temp) {
            try {
                entryPrivileges.add(eti.toJSONObject());
            } catch (JSONException e) {
                FRLogger.getLogger().error(e.getMessage());
            }
        }
        return entryPrivileges;
    }
    
    
   /**
    * The super role gets the single description "0-1"; other roles read their descriptions from
    * the cache.
    */
   public List<String> getAllESPrivilegeDescriptions(long roleID){
    	if(roleID == getSuperCustomRoleID()){
    		List<String> ret = new ArrayList<String>(1);
    		ret.add("0-1");
    		return ret;
    	}
    	
        return CustomRoleCacheImpl.getInstance().getAllESPrivilegeDescriptions(roleID);
   }
    
    /**
     * 返回全部实体权限
     * @param roleID
     * @return
     */
    public List<EntryTypeAndID> getAllEntryPrivileges4Obj(long roleID){
    	// Same result as getAllEntryPrivileges: a one-element list for the super role, otherwise
    	// the cache's list.
    	if(roleID == getSuperCustomRoleID()){
    		List<EntryTypeAndID> ret = new ArrayList<EntryTypeAndID>(1);
    		ret.add(EntryTypeAndID.getInstance(0, -1L, 1, 1, 1));
    		return ret;
    	}
    	return CustomRoleCacheImpl.getInstance().getAllEntryPrivileges(roleID);
    }
    
    public JSONArray getAllDepAndCRoleInfo(long roleID) throws Exception{
        
        // For the super role, every company role is listed first and every custom role is appended
        // after it in one array.
        if(roleID == getSuperCustomRoleID()) {
        	JSONArray ja = CompanyRoleControl.getInstance().getAllCompanyRoleInfo();
        	
            JSONArray rsl = getAllCustomRoleInfo();
            int rslSize = rsl.length();
            for(int i=0;i<rslSize;i++){
                ja.put(rsl.get(i));
            }
            return ja;
        }
        
        JSONArray ja = new JSONArray();
        // Only type 1 (company role) and type 2 (custom role) entries produce output; entries of
        // any other type are skipped.
        List<RoleDepAndCRolePrivilege> depAndSRolePris = CustomRoleCacheImpl.getInstance().getAllDepAndCRolePrivileges(roleID);
        CompanyRole role;
        CustomRole srole;
        JSONObject jo;
        for(RoleDepAndCRolePrivilege p : depAndSRolePris) {
            if(p.getType() == 1) {
                role = CompanyRoleControl.getInstance().getJRole(p.getDeporcroleid());
                jo = role.createJSONConfig();
                // The department name is joined with ","; a company role is added only when both
                // its department name and its post name are non-null, otherwise it is left out.
                String departmentname = DepartmentControl.getInstance().getDepartmentShowName(role.getDepartmentId(),
                        ",");
                String postname = PostControl.getInstance().getPostName(role.getPostId());
                if(departmentname != null && postname != null) {
                    jo.put("departmentname", departmentname);
                    jo.put("postname", postname);
                    ja.put(jo);
                }
            } else if(p.getType() == 2) {
                // Custom roles go through getCustomRole, so they are read from the DAO, or built
                // in memory if the ID is -999.
                srole = getInstance().getCustomRole(p.getDeporcroleid());
                    jo = srole.createJSONConfig();
                    ja.put(jo);
            }
        }
        
        return ja;
    }
    
    /**
     * 获取模板权限的JSON形式
     * @param roleID
     * @return
     */
    public List getAllModulePrivilegesJO(long roleID){
        List<JSONObject> modulePris = new ArrayList<JSONObject>();
        // The super role gets ModuleControl's full list; each element is cast to
        // RoleModulePrivilege before conversion.
        List modulePrivileges = getAllModulePrivileges(roleID);
        RoleModulePrivilege rmp = null;
        for(int i = 0, size = modulePrivileges.size(); i < size; i++) {
            rmp = (RoleModulePrivilege) modulePrivileges.get(i);
            modulePris.add(rmp.toJSONObject());
        }
        return modulePris;
    }
    /**
     * Plain cache delegates with no super-role branch, so -999 is handed to the cache unchanged.
     */
    public List<RoleDepAndCRolePrivilege > getAllDepAndCRolePrivileges(long roleID){
    	return CustomRoleCacheImpl.getInstance().getAllDepAndCRolePrivileges(roleID);
    }
    public List<String > getAllDepAndCRolePrivilegeDescriptions(long roleID){
    	return CustomRoleCacheImpl.getInstance().getAllDepAndCRolePrivilegeDescriptions(roleID);
    }
    public List getAllDepAndCRolePrivileges(long roleId, boolean fetchCROLE) throws JSONException {
    	return CustomRoleCacheImpl.getInstance().getAllDepAndCRolePrivileges(roleId, fetchCROLE);
    }
    
    /**
     * No super-role branch here either; the cache decides what -999 yields.
     */
    public Set<RoleDataConnectionPrivilege> getAllDataConnectionPrivileges(long roleID){
    	return CustomRoleCacheImpl.getInstance().getAllDataConnectionPrivileges(roleID);
    }
    
    public List<RoleTemplatePrivilege> getAllTemplatePrivileges(long roleID){
    	return CustomRoleCacheImpl.getInstance().getAllTemplatePrivileges(roleID);
    }
    
    public List<RoleModulePrivilege> getAllModulePrivileges(long roleID){
    	
    	if(roleID == getSuperCustomRoleID()){
    		// The super role is given every module privilege known to ModuleControl instead of a
    		// stored list.
    		return ModuleControl.getInstance().getAllRoleModulePrivilege();
    	}
    	
        return CustomRoleCacheImpl.getInstance().getAllModulePrivileges(roleID);
    }
    
    public List<RoleHomePagePrivilege> getAllHomePagePrivileges(long roleID){
    	if(roleID == getSuperCustomRoleID()){
    		return HomePageControl.getInstance().getAllRoleHomePagePrivilege();
    	}
    	
        return CustomRoleCacheImpl.getInstance().getAllHomePagePrivileges(roleID);
    }
    
    public List<String> getAllPlatePrivileges(long roleID, String plateName){
    	if(roleID == getSuperCustomRoleID()){
    		// For the super role, every privilege ID the named plate offers is returned; other
    		// roles read the stored ones for that plate from the cache.
    		return PlateFactory.getPlateByName(plateName).getAllPrivilegesID();
    	}
    	
        return CustomRoleCacheImpl.getInstance().getAllPrivilegesWithPlateName(roleID, plateName);
    }
    
    /**
     * 判断自定义角色是否有权访问模板
     * @param roleID
     * @param moduleID
     * @return
     */
    public boolean containModulePrivilege(long roleID, long moduleID){
    	// The super-role check comes before the range check, so -999 passes even though it is
    	// negative; negative module IDs are refused without a cache lookup.
    	if(roleID == getSuperCustomRoleID()) return true;
        if(moduleID<0) return false;
        return CustomRoleCacheImpl.getInstance().containModulePrivilege(roleID, moduleID);
    }
    
    /**
     * 判断自定义角色是否有权访问主页
     * @param roleID
     * @param homePage
     * @return
     */
    public boolean containHomPagePrivilege(long roleID, long homePage){
    	if(roleID == getSuperCustomRoleID()) return true;
        if(homePage<0) return false;
        return CustomRoleCacheImpl.getInstance().containHomePagePrivilege(roleID, homePage);
    }
    
    public boolean containPlatePrivilege(long roleID, long privilegeID, String plateName){
    	if(roleID == getSuperCustomRoleID()) return true;
        if(privilegeID<0) return false;
        return CustomRoleCacheImpl.getInstance().containPlatePrivilege(roleID, privilegeID, plateName);
    }
    
    public boolean containEntryPrivilege(long roleID, int type, long id){
    	if(roleID == getSuperCustomRoleID()) return true;
        // Only IDs below -1 are refused here, so -1 still reaches the cache: -1 is looked up,
        // while -2 returns false.
        if(id<-1) return false;
        return CustomRoleCacheImpl.getInstance().containEntryPrivilege(roleID, type, id);
    }
    
    
    /**
     * Writes module-privilege additions and removals for one role, then reloads that role's module
     * privileges into the cache.
     */
    public void updateModulePrivileges(long roleID, Set<RoleModulePrivilege> addP, Set<RoleModulePrivilege> deleteP)throws Exception{
        // Negative IDs, including the super role, are ignored without error.
        if(roleID<0) return;
        Object lockID = sroleDaoIDLockCreator.getIDLock(roleID);
        try{
        	synchronized (lockID) {
        		// Null sets become empty lists, so the DAO always gets two non-null lists; the
        		// copies are made inside the lock.
        		List<RoleModulePrivilege> tempAddP = new ArrayList<RoleModulePrivilege>();
        		if(addP!=null) {
        			tempAddP.addAll(addP);
        		}
        		List<RoleModulePrivilege> tempDeleteP = new ArrayList<RoleModulePrivilege>();
        		if(deleteP!=null) {
        			tempDeleteP.addAll(deleteP);
        		}
        		
        		FSConfig.getProviderInstance().getControl().getCustomRoleDAO().updateModulePrivileges(roleID, tempAddP, tempDeleteP);
	    	}
        }finally{
        	sroleDaoIDLockCreator.releaseIDLock();
        }
        
        try{
            // The reload runs after the lock is released and replaces the cached module privileges
            // with what the DAO now holds; any failure rebuilds the whole cache.
            CustomRoleCacheImpl.getInstance().refreshModulePrivileges(roleID, FSConfig.getProviderInstance().getControl().getCustomRoleDAO().getModulePrivileges(roleID));
        }catch(Exception e){
            CustomRoleCacheImpl.getInstance().reInitCache();
        }
        
    }
    
    /**
     * Same lock, DAO write and reload pattern, applied to home-page privileges.
     */
    public void updateHomePagePrivileges(long roleID, Set<RoleHomePagePrivilege> addP, Set<RoleHomePagePrivilege> deleteP)throws Exception{
        if(roleID<0) return;
        
        Object lockID = sroleDaoIDLockCreator.getIDLock(roleID);
        
        try{
        	synchronized (lockID) {
        		List<RoleHomePagePrivilege> tempAddP = new ArrayList<RoleHomePagePrivilege>();
        		if(addP!=null) {
        			tempAddP.addAll(addP);
        		}
        		List<RoleHomePagePrivilege> tempDeleteP = new ArrayList<RoleHomePagePrivilege>();
        		if(deleteP!=null) {
        			tempDeleteP.addAll(deleteP);
        		}
        		FSConfig.getProviderInstance().getControl().getCustomRoleDAO().updateHomePagePrivileges(roleID, tempAddP, tempDeleteP);
	    	}
        }finally{
        	sroleDaoIDLockCreator.releaseIDLock();
        }
        
        try{
            CustomRoleCacheImpl.getInstance().refreshHomePagePrivileges(roleID, FSConfig.getProviderInstance().getControl().getCustomRoleDAO().getHomePagePrivileges(roleID));
        }catch(Exception e){
            CustomRoleCacheImpl.getInstance().reInitCache();
        }
    }
    
    /**
     * Same pattern for department and custom-role privileges, taking string descriptions to add
     * and remove; deleteCustomRole uses it to clear them.
     */
    public void updateDepAndCRolePrivileges(long roleID, Set<String> addP, Set<String> deleteP)throws Exception{
        if(roleID<0) return;
        Object lockID = sroleDaoIDLockCreator.getIDLock(roleID);
        try{
        	synchronized (lockID) {
        		List<String> tempAddP = new ArrayList<String>();
        		if(addP!=null) {
        			tempAddP.addAll(addP);
        		}
        		List<String> tempDeleteP = new ArrayList<String>();
        		if(deleteP!=null) {
        			tempDeleteP.addAll(deleteP);
        		}
        		FSConfig.getProviderInstance().getControl().getCustomRoleDAO().updateDepAndCrolePrivilege(roleID, tempAddP, tempDeleteP);
	    	}
        }finally{
        	sroleDaoIDLockCreator.releaseIDLock();
        }
        
        try{
            CustomRoleCacheImpl.getInstance().refreshDepAndCRolePrivileges(roleID, FSConfig.getProviderInstance().getControl().getCustomRoleDAO().getDepAndCrolePrivileges(roleID));
        }catch(Exception e){
            CustomRoleCacheImpl.getInstance().reInitCache();
        }
    }
    
    /**
     * Same pattern for data-connection privileges; the raw sets are copied into string lists
     * before the DAO call.
     */
    public void updateDataConnectionPrivileges(long roleID, Set addP, Set deleteP)throws Exception{
        if(roleID<0) return;
        Object lockID = sroleDaoIDLockCreator.getIDLock(roleID);
        
        try{
        	synchronized (lockID) {
        		List<String> tempAddP = new ArrayList<String>();
        		if(addP!=null) {
        			tempAddP.addAll(addP);
        		}
        		List<String> tempDeleteP = new ArrayList<String>();
        		if(deleteP!=null) {
        			tempDeleteP.addAll(deleteP);
        		}
        		FSConfig.getProviderInstance().getControl().getCustomRoleDAO().updateDataConnectionPrivileges(roleID, tempAddP, tempDeleteP);
	    	}
        }finally{
        	sroleDaoIDLockCreator.releaseIDLock();
        }
        
        try{
        CustomRoleCacheImpl.getInstance().refreshDataConnectionPrivileges(roleID, FSConfig.getProviderInstance().getControl().getCustomRoleDAO().getDataConnectionPrivileges(roleID));
        }catch(Exception e){
            CustomRoleCacheImpl.getInstance().reInitCache();
        }
        
    }
    
    public void updatePlatePrivileges(long roleID, Set addP, Set deleteP, String plateName)throws Exception{
    	// Uses RoleCheckUtils.isNotNormalID rather than roleID<0 to decide which roles are
    	// skipped.
    	if(RoleCheckUtils.isNotNormalID(roleID)) return;
    	Object lockID = sroleDaoIDLockCreator.getIDLock(roleID);
    	
        try{
        	synchronized (lockID) {
        		List<RoleEntryPrivilege> tempAddP = new ArrayList<RoleEntryPrivilege>();
        		if(addP!=null) {
        			tempAddP.addAll(addP);
        		}
        		List<RoleEntryPrivilege> tempDeleteP = new ArrayList<RoleEntryPrivilege>();
        		if(deleteP!=null) {
        			tempDeleteP.addAll(deleteP);
        		}
        		
        		FSConfig.getProviderInstance().getControl().getCustomRoleDAO().updatePlatePrivileges(roleID, tempAddP, tempDeleteP, plateName);
	    	}
        }finally{
        	sroleDaoIDLockCreator.releaseIDLock();
        }
        
        try{
        	// The reload is scoped to the given plate name, so only that plate's cached privileges
        	// are replaced.
        	CustomRoleCacheImpl.getInstance().refreshPrivilegesWithPlateName(roleID, FSConfig.getProviderInstance().getControl().getCustomRoleDAO().getPrivilegesWithPlateName(roleID, plateName), plateName);
        }catch(Exception e){
            CustomRoleCacheImpl.getInstance().reInitCache();
        }
    }
    
    /**
     * Same pattern for entry privileges; deleteCustomRole calls this with a null add set to remove
     * all of them.
     */
    public void updateEntryPrivileges(long roleID, Set<EntryTypeAndID> addP, Set<EntryTypeAndID> deleteP)throws Exception{
        if(roleID<0) return;
        Object lockID = sroleDaoIDLockCreator.getIDLock(roleID);
        try{
        	synchronized (lockID) {
        		List<EntryTypeAndID> tempAddP = new ArrayList<EntryTypeAndID>();
        		if(addP!=null) {
        			tempAddP.addAll(addP);
        		}
        		List<EntryTypeAndID> tempDeleteP = new ArrayList<EntryTypeAndID>();
        		if(deleteP!=null) {
        			tempDeleteP.addAll(deleteP);
        		}
        		FSConfig.getProviderInstance().getControl().getCustomRoleDAO().updateEntryPrivileges(roleID, tempAddP, tempDeleteP);
	    	}
        }finally{
        	sroleDaoIDLockCreator.releaseIDLock();
        }
        try{
            CustomRoleCacheImpl.getInstance().refreshEntryPrivileges(roleID, FSConfig.getProviderInstance().getControl().getCustomRoleDAO().getEntryPrivileges(roleID));
        }catch(Exception e){
            CustomRoleCacheImpl.getInstance().reInitCache();
        }
    }
    
    /**
     * Same pattern for template privileges.
     */
    public void updateTemplatePrivileges(long roleID, Set<RoleTemplatePrivilege> addP, Set<RoleTemplatePrivilege> deleteP)throws Exception{
        if(roleID<0) return;
        
        Object lockID = sroleDaoIDLockCreator.getIDLock(roleID);
        
        try{
        	synchronized (lockID) {
        		List<RoleTemplatePrivilege> tempAddP = new ArrayList<RoleTemplatePrivilege>();
        		if(addP!=null) {
        			tempAddP.addAll(addP);
        		}
        		List<RoleTemplatePrivilege> tempDeleteP = new ArrayList<RoleTemplatePrivilege>();
        		if(deleteP!=null) {
        			tempDeleteP.addAll(deleteP);
        		}
        		FSConfig.getProviderInstance().getControl().getCustomRoleDAO().updateTemplatePrivileges(roleID, tempAddP, tempDeleteP);
	    	}
        }finally{
        	sroleDaoIDLockCreator.releaseIDLock();
        }
        
        try{
            CustomRoleCacheImpl.getInstance().refreshTemplatePrivileges(roleID, FSConfig.getProviderInstance().getControl().getCustomRoleDAO().getTemplatePrivileges(roleID));
        }catch(Exception e){
            CustomRoleCacheImpl.getInstance().reInitCache();
        }
        
    }
    
    /**
     * Unlike the other update methods, this one has no ID check, so any role ID, including -999,
     * is locked and passed to the DAO.
     */
    public void updateESPrivileges(long roleID, Set<EntryTypeAndID> addP, Set<EntryTypeAndID> deleteP)throws Exception{
        Object lockID = sroleDaoIDLockCreator.getIDLock(roleID);
        try{
        	synchronized (lockID) {
        		List<EntryTypeAndID> tempAddP = new ArrayList<EntryTypeAndID>();
        		if(addP!=null) {
        			tempAddP.addAll(addP);
        		}
        		List<EntryTypeAndID> tempDeleteP = new ArrayList<EntryTypeAndID>();
        		if(deleteP!=null) {
        			tempDeleteP.addAll(deleteP);
        		}
        		FSConfig.getProviderInstance().getControl().getCustomRoleDAO().updateESPrivileges(roleID, tempAddP, tempDeleteP);
	    	}
        }finally{
        	sroleDaoIDLockCreator.releaseIDLock();
        }
        
        try{
        CustomRoleCacheImpl.getInstance().refreshESPrivileges(roleID, FSConfig.getProviderInstance().getControl().getCustomRoleDAO().getESPrivileges(roleID));
        }catch(Exception e){
            CustomRoleCacheImpl.getInstance().reInitCache();
        }
        
    }
    
    
    
    /**
     * 返回自定义角色的用户ID SET
     * @param roleID
     * @return
     * @throws Exception
     */
    public Set getUsersID(long roleID) throws Exception {
        // Gets users with the filter flag true and unwraps each RelationObject to its User; IDs
        // are stored as Long, so a null user set gives an empty result.
        Set usersID = new HashSet();
        Set users = getUsers(roleID, true);
        RelationObject ro;
        User user;
        if(users != null) {
            for (Iterator iter = users.iterator(); iter.hasNext();) {
                ro = (RelationObject) iter.next();
                user = (User)ro.getValue(User.class);
                usersID.add(new Long(user.getId()));
            }
        }
        
        return usersID;
    }
    
    /**
     * 获得自定义角色用户
     * @param roleID --自定义角色ID
     * @return --自定义角色的用户
     * @throws Exception
     */
    public Set<RelationObject> getUsers(long roleID, boolean isIDFilter)throws Exception{
        // The isIDFilter flag is passed to the DAO unchanged.
        return FSConfig.getProviderInstance().getControl().getCustomRoleDAO().getUserSet(roleID, isIDFilter);
    }
    
    public JSONArray getUsersInfo(long roleID)throws Exception{
        JSONArray ja = new JSONArray();
        
        Set users = getUsers(roleID, true);
        RelationObject ro;
        User user;
        JSONObject jo;
        if(users != null) {
            for (Iterator iter = users.iterator(); iter.hasNext();) {
                ro = (RelationObject) iter.next();
                user = (User)ro.getValue(User.class);
                // Each user becomes an object with "userid" and "text" (the username), in the user
                // set's iteration order.
                jo = new JSONObject();
                jo.put("userid", user.getId());
                jo.put("text", user.getUsername());
                ja.put(jo);
            }
        }
        
        return ja;
    }
    
    /**
     * 为自定义角色添加用户
     * @param roleID --自定义角色ID
     * @param usersID --用户ID数组
     * @throws Exception
     */
    public void addUsers(long roleID, long[] usersID)throws Exception{
        // Negative role IDs or a null ID array return without changing the DAO or the cache.
        if(roleID<0) return;
        if(usersID==null) return;
        
        Set userSet = new HashSet();
        
        int size = usersID.length;
        for(int i=0; i<size; i++){
            // User objects are built from the IDs alone and collected in a set before being handed
            // to the DAO.
            userSet.add(new User(usersID[i]));
        }
        
        // The DAO write happens first; the user cache is then refreshed with the original ID array
        // so those users pick up the role.
        FSConfig.getProviderInstance().getControl().getCustomRoleDAO().addUsers(roleID, userSet);
        //需要重刷用户缓存
        UserCacheImpl.getInstance().refreshAfterAddSRole(usersID, roleID);
        
    }
    
    /**
     * 移除自定义角色下的用户
     * @param roleID
     * @param userIDs --要移除的用户
     * @throws Exception
     */
    public void removeUsers(long roleID, long[] userIDs)throws Exception{
        if(roleID<0) return;
        // Same guards as addUsers: negative role IDs or a null array make no change.
        if(userIDs==null) return;
        Set userSet = new HashSet();
        int size = userIDs.length;
        for(int i=0; i<size; i++){
            userSet.add(new User(userIDs[i]));
        }
        // Removal is written to the DAO before the user cache drops the role from those users.
        FSConfig.getProviderInstance().getControl().getCustomRoleDAO().removeUsers(roleID, userSet);
        //重刷用户缓存对角色移除用户
        UserCacheImpl.getInstance().refreshAfterDelSRoleUser(userIDs, roleID);
        
    }
    
    
    /**
     * Clears only the static reference; the next getInstance creates a new controller and lock
     * creator, while callers holding the old one keep using it.
     */
    public void reset(){
        sc = null;
    }
}
