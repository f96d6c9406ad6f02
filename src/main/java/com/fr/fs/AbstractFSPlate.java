package com.fr.fs;

import com.fr.fs.base.entity.PlatformManageModule;
import com.fr.fs.cache.CompanyRoleCacheImpl;
import com.fr.fs.cache.CustomRoleCacheImpl;
import com.fr.fs.cache.UserCacheImpl;
import com.fr.fs.dao.FSDAOManager;
import com.fr.fs.fun.PlateProvider;
import com.fr.stable.bridge.StableFactory;
import com.fr.web.core.ReportDispatcher;

/**
 * Base of the platform's plates: starting a plate registers it with PlateFactory (so its tables
 * and privileges join the platform's), its services with the dispatcher and its modules with
 * the platform's module list.
 */
public abstract class AbstractFSPlate implements PlateProvider {

    /**
     * The name under which plates' modules are collected for the platform's module list.
     */
    private static final String MODULES_COLLECTION = "PlatformManageModule";

    /**
     * Starts the plate (a plate of the same class started already is left as it is), then reads
     * the platform's config, makes its user and role caches (the main node of a cluster registers
     * them, as the config, for the other nodes) and opens its database, creating the tables and
     * starting data.
     */
    public void initData() {
        // Only the first plate of this class registers services and modules, so starting it twice
        // adds no duplicates; the steps below run either way.
        if (PlateFactory.registerPlate(this)) {
            ReportDispatcher.registerGroupService(service4Register());
            PlatformManageModule[] modules = supportPlatformManageModules();
            if (modules != null && modules.length > 0) {
                StableFactory.registerMarkedObjectToCollection(MODULES_COLLECTION, modules);
            }
        }
        // These getInstance calls create the config and caches so they exist before the session
        // below opens the database.
        FSConfig.getProviderInstance();
        UserCacheImpl.getInstance();
        CompanyRoleCacheImpl.getInstance();
        CustomRoleCacheImpl.getInstance();
        // The session is opened only to open the database, then closed at once.
        FSDAOManager.createSession().closeSession();
    }
}
