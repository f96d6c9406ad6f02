/*
 * Builds module privilege data from the ModuleCacheImpl singleton. getAllRoleModulePrivilege turns
 * each cached module with an id above 1 into a RoleModulePrivilege. getAuthorizedModuleItems takes
 * a user's module privileges from UserControl, drops those hasNoAuthority rejects, and passes the
 * rest to the cache to build the JSON items. The instance is created lazily on the first
 * getInstance call.
 */
package com.fr.fs.control;

import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.PlatformManageModule;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.cache.ModuleCacheImpl;
import com.fr.json.JSONArray;
import com.fr.plugin.ExtraClassManager;
import com.fr.stable.ReportFunctionProcessor;
import com.fr.stable.fun.FunctionProcessor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 模块管理服务处理单元
 *
 */
public class ModuleControl {

    /**
     * Shared instance, assigned on the first getInstance call.
     */
    private static ModuleControl mc;

    public static ModuleControl getInstance() {
        if (mc == null) {
            mc = new ModuleControl();
        }
        return mc;
    }

    /**
     * 取得关联于所有模块的权限.
     */
    public List<RoleModulePrivilege> getAllRoleModulePrivilege() {
        List moduleList = ModuleCacheImpl.getInstance().getAllModules();

        List<RoleModulePrivilege> privilegeList = new ArrayList<RoleModulePrivilege>();

        if (moduleList != null) {
            Iterator moduleIt = moduleList.iterator();
            while (moduleIt.hasNext()) {
                PlatformManageModule pmm = (PlatformManageModule) moduleIt.next();
                // Module ids of 1 or less are skipped. For example, cached ids 1, 2 and 5 yield
                // two privilege entries.
                if (pmm.getId() <= 1) {
                    continue;
                }
                RoleModulePrivilege rmm = new RoleModulePrivilege(pmm.getId(), 1L, 1L);
                privilegeList.add(rmm);
            }
        }

        return privilegeList;
    }

    /**
     * 取得对该模块按钮展现的信息.带权限判定的. 只返回root下一级结点的title，isLeaf,所以只能够显示一层结构，比较浅.
     *
     * @param id 模块id.
     */
    public JSONArray getModuleRootShowInfo(long id) throws Exception {
        return ModuleCacheImpl.getInstance().getModuleRootShowInfo(id);
    }

    /**
     * 取得当前用户被授予的功能入口模块列表.
     *
     * @param userId 用户id.
     */
    public JSONArray getAuthorizedModuleItems(long userId) throws Exception {
        // 得到当前用户的所有模块权限.
        Set moduleSet = UserControl.getInstance().getAllModulePrivileges(userId);
        // 从模块权限中筛选
        Set filterSet = new HashSet();

        // Rejected entries are gathered in a separate set and removed after the loop, because
        // removing from moduleSet other than through the iterator would throw
        // ConcurrentModificationException. removeAll changes the set that UserControl returned.
        Iterator moduleIt = moduleSet.iterator();

        while (moduleIt.hasNext()) {
            RoleModulePrivilege rmm = (RoleModulePrivilege) moduleIt.next();

            if (hasNoAuthority(rmm)) {
                filterSet.add(rmm);
            }
        }

        moduleSet.removeAll(filterSet);
        return ModuleCacheImpl.getInstance().getAuthorizedModuleItemsFromPrivilegeSet(moduleSet);

    }

    private boolean hasNoAuthority(RoleModulePrivilege rmm) {
        // Entries are filtered only when grade authority is on. An entry is then rejected if its
        // authorized value is 0 or its module id is 1 or less. With grade authority off, every
        // entry passes.
        boolean result = FSConfig.getProviderInstance().getAuthorizeAttr().isGradeAuthority() && (rmm.getAuthorized() == 0L || rmm.getModuleid() <= 1);
        FunctionProcessor functionProcessor = ExtraClassManager.getInstance().getFunctionProcessor();
        // MULTI_PRIVILEGE use is recorded once for each rejected entry, and only when a function
        // processor is registered.
        if (result && functionProcessor != null) {
            functionProcessor.recordFunction(ReportFunctionProcessor.MULTI_PRIVILEGE);
        }
        return result;
    }
}
