/*
 * Static helpers that edit the role allocations of a given AuthorityControlFilter and, when asked,
 * write the privilege configuration to disk. The editing methods are synchronized on the class, so
 * they run one at a time against each other; getAuthControlFilter, doEnd and doDiskSyn are not.
 * doDiskSyn writes the current PrivilegeManager provider, not the filter passed in. A typical flow
 * takes a filter from getAuthControlFilter, edits it, then calls doEnd to install, register and
 * save it.
 */
package com.fr.privilege.filter;

import com.fr.general.GeneralContext;
import com.fr.privilege.Authority;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.PrivilegeManagerProvider;
import com.fr.privilege.allocation.Allocation;
import com.fr.privilege.allocation.AuthorityAllocation;
import com.fr.privilege.base.PrivilegeFilter;
import com.fr.privilege.base.PrivilegeFilterRegister;

import java.util.Iterator;

public class AuthorityRoleDAOManager {
    
    /**
     * 添加一个Authority.
     * 
     * @param authority
     * @param allocation
     * @param coverOld       true表示如果已存在当前名字的Authority,会把权限设置覆盖掉,false表示只有在此Authority不存在的情况下才添加,否则不添加
     * @throws Exception
     */
    public synchronized static void addAuthorityRole(AuthorityControlFilter filter, Authority authority, Allocation allocation, boolean coverOld, boolean syn) throws Exception {
        // With coverOld false an existing name is left as it is and nothing is written; with
        // coverOld true the new allocation replaces it.
        if (!coverOld && filter.getAuthorityAllocation(authority.getName()) != null) {
            return;
        }
        AuthorityAllocation aa = new AuthorityAllocation(authority, allocation);
        filter.addAuthorityAllocation(aa);
        // With syn false the change stays in memory only.
        if(syn == true){
            doDiskSyn();
        }

    }

    /**
     * 删除一个Authority
     * 
     * @param filter 筐
     * @param authority
     * @param syn
     * @return
     */
    public synchronized static boolean removeAuthorityRole(AuthorityControlFilter filter, Authority authority, boolean syn) throws Exception {
        // Disk is written whenever syn is true, even if nothing was removed.
        boolean retry = filter.removeAuthorityAllocation(authority);
        if(syn == true){
            doDiskSyn();
        }
        return retry;
    }

    /**
     * 编辑一个Authority
     * 
     * @param filter 筐
     * @param authority
     * @param allocation
     * @param syn
     * @return
     * @throws Exception
     */
    public synchronized static boolean editAuthorityRole(AuthorityControlFilter filter, Authority authority, Allocation allocation, boolean syn) throws Exception {
        // Editing only replaces an existing name; an unknown name returns false without writing.
        if (filter.getAuthorityAllocation(authority.getName()) == null) {
            return false;
        } else {
            AuthorityAllocation aa = new AuthorityAllocation(authority, allocation);
            filter.addAuthorityAllocation(aa);
            if(syn == true){
                doDiskSyn();
            }
            return true;
        }
        
    }

    /**
     * 修改Authority的名称
     * 
     * @param filter 筐
     * @param oldN
     * @param newN
     * @return
     * @throws Exception
     */
    public synchronized static Allocation changeAuthorityRoleName(AuthorityControlFilter filter, String oldN, String newN, boolean syn) throws Exception {
        // Renaming "a" to "b" removes "a" and stores its Allocation object under "b", replacing
        // anything "b" held; an unknown old name returns null and changes nothing.
        AuthorityAllocation aa = getAuthorityAllocation(filter, oldN);
        if (aa == null) {
            return null;
        } else {
            // Removal does not write, so disk is touched only after the new name is in place.
            removeAuthorityRole(filter, new Authority(oldN), false);
            addAuthorityRole(filter, new Authority(newN), aa.getAllocation(), true, syn);
            if(syn == true){
                doDiskSyn();
            }
            return aa.getAllocation();
        }
    }
    
    /**
     * 根据用户名字取该用户的授权信息对象.
     * 
     * @param filter 筐
     * @param name 用户名
     * @return 用户授权对象
     */
    public synchronized static AuthorityAllocation getAuthorityAllocation(AuthorityControlFilter filter, String name) throws Exception {
        return filter.getAuthorityAllocation(name);
    }
    
    /**
     * 取所有的用户授权的迭代器.
     * 
     * @param filter 底层权限分配器
     * @return 授权用户Iterator
     */
    public synchronized static Iterator authorityAllocationIterator(AuthorityControlFilter filter) throws Exception {
        return filter.authorityAllocationIterator();
    }

    /**
     * 获取可用的权限过滤器
     * @param needNew 如果不存在，是否需要生成一个新的
     * @return 过滤器
     */
    public static AuthorityControlFilter getAuthControlFilter(boolean needNew){
        // Returns the installed filter if it is an AuthorityControlFilter; otherwise a new empty
        // one when needNew is true, else null.
        PrivilegeManagerProvider pmp = PrivilegeManager.getProviderInstance();
        PrivilegeFilter filter = pmp.getPrivilegeFilter();
        if (!(filter instanceof AuthorityControlFilter)) {
            filter = needNew ? new AuthorityControlFilter() : null;
        }
        return (AuthorityControlFilter) filter;
    }

    /**
     * 清除权限管理器中所有信息.
     *
     * @param syn       是否需要同步
     */
    public synchronized static void clearAuthorityAllocation(AuthorityControlFilter filter, boolean syn) throws Exception {
        filter.clearAuthorityAllocation();
        if(syn == true){
            doDiskSyn();
        }
    }

    /**
     * 完成自定义的权限过滤器
     * @param filter 过滤器
     * @throws Exception 这个同步有异常
     */
    public static void doEnd(AuthorityControlFilter filter) throws Exception {
        // The filter is set on the provider and registered before the write, so the write runs
        // after it is installed.
        PrivilegeManagerProvider pmp = PrivilegeManager.getProviderInstance();
        //保存
        pmp.setPrivilegeFilter(filter);
        //注册
        PrivilegeFilterRegister.registPrivilegeFilter(filter);
        //更新信息文件
        doDiskSyn();
    }
    
    /**
     * 同步硬盘上文件.
     */
    public static void doDiskSyn() throws Exception {
        PrivilegeManagerProvider pmp = PrivilegeManager.getProviderInstance();
        // Any failure in writing the resource propagates to the caller.
        GeneralContext.getEnvProvider().writeResource(pmp);
    }
}
