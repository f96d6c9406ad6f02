package com.fr.fs.cache;

import com.fr.base.FRContext;
import com.fr.fs.base.entity.PlatformManageModule;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.control.UserControl;
import com.fr.fs.dao.FSDAOManager;
import com.fr.general.Inter;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The modules of the management platform's menu, read from the platform database when first
 * needed. Module 1 is the platform itself; its children are the menu's modules, ordered by
 * priority.
 */
public class ModuleCacheImpl {

    /**
     * Parent id of the modules shown at the top of the menu. Module 1 itself and lower ids are
     * never listed as privileged items.
     */
    private static final long ROOT_MODULE_ID = 1L;

    private static final ModuleCacheImpl INSTANCE = new ModuleCacheImpl();

    /**
     * Lower priority value first; equal priorities go by ascending id.
     */
    private static final Comparator<PlatformManageModule> BY_PRIORITY = new Comparator<PlatformManageModule>() {
        public int compare(PlatformManageModule m1, PlatformManageModule m2) {
            if (m1.getPriority() != m2.getPriority()) {
                return m1.getPriority() < m2.getPriority() ? -1 : 1;
            }
            return Long.compare(m1.getId(), m2.getId());
        }
    };

    private final Map<Long, PlatformManageModule> modules = new HashMap<Long, PlatformManageModule>();
    private boolean loaded = false;

    public static ModuleCacheImpl getInstance() {
        return INSTANCE;
    }

    private ModuleCacheImpl() {
    }

    /**
     * Reads the modules when they are not cached yet.
     */
    public synchronized void initCacheTree() throws Exception {
        if (loaded) {
            return;
        }
        modules.clear();
        for (Object o : FSDAOManager.createSession().list(PlatformManageModule.class)) {
            PlatformManageModule module = (PlatformManageModule) o;
            modules.put(module.getId(), module);
        }
        loaded = true;
    }

    private void ensureLoaded() {
        try {
            initCacheTree();
        } catch (Exception e) {
            FRContext.getLogger().error("Module Data inited failed! :" + e.getMessage(), e);
        }
    }

    /**
     * @return all modules, ordered by priority
     */
    public synchronized List<PlatformManageModule> getAllModules() {
        ensureLoaded();
        List<PlatformManageModule> list = new ArrayList<PlatformManageModule>(modules.values());
        Collections.sort(list, BY_PRIORITY);
        return list;
    }

    /**
     * @return the modules of the platform's menu the user may use, each with its text and
     * whether it is a leaf
     */
    public synchronized JSONArray getModuleRootShowInfo(long userID) throws JSONException {
        JSONArray array = new JSONArray();
        for (PlatformManageModule module : getAllModules()) {
            // Only direct children of module 1 are listed, in priority order, and only those the
            // user holds the module privilege for.
            if (module.getParentId() == ROOT_MODULE_ID && UserControl.getInstance().hasModulePrivilege(userID, module.getId())) {
                array.put(createJSON(module));
            }
        }
        return array;
    }

    /**
     * @param privileges the user's module privileges (RoleModulePrivilege)
     * @return the modules those privileges name, below the platform's root module, with the
     * view and design flags of the privileges
     */
    public synchronized JSONArray getAuthorizedModuleItemsFromPrivilegeSet(Set privileges) throws JSONException {
        Map<Long, RoleModulePrivilege> byModule = new HashMap<Long, RoleModulePrivilege>();
        if (privileges != null) {
            for (Object o : privileges) {
                RoleModulePrivilege privilege = (RoleModulePrivilege) o;
                // A module can come with several privileges. The one with the highest authorized
                // value is kept, and its view flag goes with it. Authorized 0 and 1 for one module
                // keep the one with 1.
                RoleModulePrivilege known = byModule.get(privilege.getModuleid());
                if (known == null || privilege.getAuthorized() > known.getAuthorized()) {
                    byModule.put(privilege.getModuleid(), privilege);
                }
            }
        }
        JSONArray array = new JSONArray();
        for (PlatformManageModule module : getAllModules()) {
            RoleModulePrivilege privilege = byModule.get(module.getId());
            // Modules without a privilege are left out, and so are module 1 and lower ids.
            if (privilege == null || module.getId() <= ROOT_MODULE_ID) {
                continue;
            }
            JSONObject jo = createJSON(module);
            jo.put("view", privilege.getView());
            jo.put("design", privilege.getAuthorized());
            array.put(jo);
        }
        return array;
    }

    private JSONObject createJSON(PlatformManageModule module) throws JSONException {
        // A module is a leaf when no cached module names it as parent. This scans all modules for
        // each module shown.
        boolean leaf = true;
        for (PlatformManageModule other : modules.values()) {
            if (other.getParentId() == module.getId()) {
                leaf = false;
                break;
            }
        }
        JSONObject jo = new JSONObject();
        jo.put("id", module.getId());
        jo.put("pid", module.getParentId());
        // The stored name goes through Inter.getLocText before it is shown.
        jo.put("text", Inter.getLocText(module.getName()));
        jo.put("isLeaf", leaf);
        return jo;
    }
}
