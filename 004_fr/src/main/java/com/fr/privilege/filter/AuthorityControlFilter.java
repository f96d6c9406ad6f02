/*
 * Stores role privileges as a map from authority name to AuthorityAllocation and persists that map
 * as XML. Entries enter through addAuthorityAllocation, whether they come from readXML, from role
 * joining or from AuthorityRoleDAOManager, so they are always keyed by the authority's name. The
 * request vote is not worked out from this map: filter asks a plugin processor registered under
 * "ExtraClassManager" and falls back to MP_ROLE_ERROR. clone deep-copies the map so edits to the
 * copy leave the original untouched.
 */
package com.fr.privilege.filter;

import com.fr.file.DatasourceManager;
import com.fr.privilege.Authority;
import com.fr.privilege.allocation.Allocation;
import com.fr.privilege.allocation.AuthorityAllocation;
import com.fr.privilege.base.PrivilegeFilter;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.privilege.filter.core.PrivilegeVoteImpls;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.TemplateControlFilterProcessor;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 按角色名保存权限分配的过滤器。
 */
public class AuthorityControlFilter implements PrivilegeFilter {

    /**
     * Keys are authority names and values their AuthorityAllocation; as a HashMap it gives
     * writeXML and clone no fixed entry order.
     */
    protected Map authorityAllocationMap = new HashMap();

    /**
     * 添加用户的去权限分配
     *
     * @param aa 权限分配对象
     */
    protected void addAuthorityAllocation(AuthorityAllocation aa) {
        // The name is the map key, so an allocation with no authority or no name is dropped
        // without error.
        if (aa == null || aa.getAuthority() == null || aa.getAuthority().getName() == null) {
            return;
        }
        // A second allocation with the same name replaces the first.
        authorityAllocationMap.put(aa.getAuthority().getName(), aa);
    }


    /**
     * 添加多个权限到权限管理器，拼接
     *
     * @param roles 角色名集合
     */
    public void joinAuthorityAllocationWithPrivilege(HashSet roles) {
        authorityAllocationIterator();
        HashSet conns = new HashSet();
        // Gathers every connection name DatasourceManager knows, so each listed role gets
        // datasource privilege on all of them.
        Iterator it = DatasourceManager.getProviderInstance().getConnectionNameIterator();
        while (it.hasNext()) {
            conns.add(it.next());
        }
        Iterator roleIterator = roles.iterator();
        //循环拼接
        while (roleIterator.hasNext()) {
            String roleString = (String) roleIterator.next();
            // For roles {"a","b"} where only "a" is stored, "a" has its datasource privilege set
            // to the connection set and "b" is added with a new Allocation over that same set.
            AuthorityAllocation authorityAllocation = getAuthorityAllocation(roleString);
            if(authorityAllocation!=null) {
                authorityAllocation.getAllocation().setDSPrivilege(conns);
            }else {
                AuthorityAllocation bb = new AuthorityAllocation(new Authority(roleString), new Allocation(conns));
                addAuthorityAllocation(bb);
            }
        }
    }



    /**
     * 对于制定的authority删除其对应的AuthorityAllocation
     *
     */
    protected boolean removeAuthorityAllocation(Authority aa) {
        // The argument must be non-null; the result is true only when an entry under that name
        // existed.
        return authorityAllocationMap.remove(aa.getName()) != null;
    }
    
    
    
    /**
     * 权限所有的用户权限分配
     *
     */
    public AuthorityAllocation getAuthorityAllocation(String role){
        // Returns null when no allocation is stored under exactly this name.
        return (AuthorityAllocation)authorityAllocationMap.get(role);
    }
    
    /**
     * 清空User分配设置的Hashtable
     *
     */
    protected void clearAuthorityAllocation() {
        authorityAllocationMap.clear();
    }    
    
    /**
     * 得到UserAllocation的迭代器
     * @return User与其权限的迭代器
     */
    public Iterator authorityAllocationIterator() {
        // The iterator walks the live map, so entries are Map.Entry objects and editing the map
        // during iteration makes the HashMap iterator throw ConcurrentModificationException.
        return authorityAllocationMap.entrySet().iterator();
    }

    @Override
    public PrivilegeVote filter(HttpServletRequest req) {
        // A vote comes only from the plugin processor; a missing manager, a missing processor or a
        // null result all give MP_ROLE_ERROR.
        PrivilegeVote ret = extraFilter(req);
        return ret == null ? PrivilegeVoteImpls.MP_ROLE_ERROR : ret;
    }

    private PrivilegeVote extraFilter(HttpServletRequest req){
        ExtraClassManagerProvider ecm = StableFactory.getMarkedObject("ExtraClassManager", ExtraClassManagerProvider.class);
        if(ecm == null){
            return null;
        }
        TemplateControlFilterProcessor processor = ecm.getControlFilterProcessor();
        // The processor's result is cast, so it must be a PrivilegeVote.
        return processor == null ? null : (PrivilegeVote) processor.filter(req);
    }

    public void init4Server() {
    }

    public int getID() {
        return 1;
    }

    public void readXML(XMLableReader reader) {
        // Clearing while the reader is on the attributes makes a read replace the current entries
        // rather than merge with them.
        if(reader.isAttr()) {
            authorityAllocationMap.clear();
        }
        if(reader.isChildNode()){
            String name = reader.getTagName();
            // Only AuthorityAllocation children are read; other tags are ignored.
            if("AuthorityAllocation".equals(name)){
                AuthorityAllocation aa = new AuthorityAllocation();
                reader.readXMLObject(aa);
                addAuthorityAllocation(aa);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        Iterator ita = authorityAllocationIterator();
        while(ita.hasNext()){
            Map.Entry entry = (Map.Entry)ita.next();
            AuthorityAllocation aa = (AuthorityAllocation)entry.getValue();
            // Null values are skipped so each written element is a full allocation.
            if(aa != null) {
                aa.writeXML(writer);
            }
        }
    }

    /**
     * 克隆
     * @return 克隆出的过滤器
     * @throws CloneNotSupportedException
     */
    public Object clone() throws CloneNotSupportedException {
        // super.clone shares the map with the original, so it is swapped below for a map of cloned
        // allocations.
        AuthorityControlFilter clone = (AuthorityControlFilter)super.clone();
        Map newMap = new HashMap();
        Iterator iter = authorityAllocationIterator();
        while (iter.hasNext()) {
            AuthorityAllocation cloneAuth = (AuthorityAllocation)((AuthorityAllocation)((Map.Entry)iter.next()).getValue()).clone();
            // Re-keyed by the clone's own authority name, matching how addAuthorityAllocation keys
            // entries.
            newMap.put(cloneAuth.getAuthority().getName(), cloneAuth);
        }
        clone.authorityAllocationMap = newMap;        
        return clone;
    }

}
