/*
 * Seeds the platform's management-menu modules inside one transaction. When the configuration asks
 * for an update, every stored module is deleted first. Then a root module, six built-in children
 * and all plugin-registered modules are saved, with the root's id as the parent id of each
 * built-in. Priorities already held by the plugin modules are gathered once and passed to
 * PriorityGenerator, both for the built-ins and for plugin modules flagged to go last. Any failure
 * rolls back and is rethrown.
 */
package com.fr.fs.datainit;

import com.fr.base.FRContext;
import com.fr.data.dao.DataAccessObjectSession;
import com.fr.data.dao.DataInitJob;
import com.fr.fs.FSConfig;
import com.fr.fs.base.PriorityGenerator;
import com.fr.fs.base.entity.PlatformManageModule;
import com.fr.stable.bridge.StableFactory;

public class PlatformManageModuleDataInitJob implements DataInitJob {
    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static PlatformManageModuleDataInitJob instance = new PlatformManageModuleDataInitJob();

    private PlatformManageModuleDataInitJob() {
    }

    public static PlatformManageModuleDataInitJob getInstance() {
        return instance;
    }

    public String errorMessage() {
        return "Default module data init failed!";
    }

    public void initData(DataAccessObjectSession session, boolean isInitialize) throws Exception {
        try {
            session.beginTransaction();

            updateModule(session);

            PlatformManageModule firstLevelModule = new PlatformManageModule("FS-Module-Platform_Manager", "", 1L, -1L);
            // The id is read before save and becomes the parentID of every built-in module below.
            long id = firstLevelModule.getId();

            session.save(firstLevelModule);

            //从其他tpl中取得优先级集合
            PlatformManageModule[] all = (PlatformManageModule[]) StableFactory.getMarkedObjectsFromCollection("PlatformManageModule", PlatformManageModule.class);
            // Plugin modules' current priorities are copied into an int array for
            // PriorityGenerator; with no plugin modules the array is empty.
            int[] priorities = new int[all.length];
            for (int i = 0; i < all.length; i++) {
                priorities[i] = all[i].getPriority();
            }

            //初始化平台的内置模块
            PlatformManageModule reportManager = createPlatformManageModule("FS-Module-Report_Manager", 2, id, priorities);
            PlatformManageModule userManager = createPlatformManageModule("FS-Module-User_Manager", 3, id, priorities);
            PlatformManageModule privilegeManager = createPlatformManageModule("FS-Module-Privilege_Manager", 18, id, priorities);
            PlatformManageModule serverSetting = createPlatformManageModule("FS-Module-Server_Setting", 5, id, priorities);
            PlatformManageModule lookAndFeel = createPlatformManageModule("FS-Module-Look_And_Feel", 14, id, priorities);
            PlatformManageModule simRegister = createPlatformManageModule("FS-Module-Simple_Register", 8, id, priorities);
            session.saveOrUpdate(reportManager);
            session.saveOrUpdate(userManager);
            session.saveOrUpdate(privilegeManager);
            session.saveOrUpdate(serverSetting);
            session.saveOrUpdate(lookAndFeel);
            session.saveOrUpdate(simRegister);

            // 插件中的平台菜单
            for (PlatformManageModule moduleInTpl : all) {
                // Only modules flagged to append to the end get a new priority; the others keep
                // their own, and every plugin module is saved either way.
                if (moduleInTpl.isAppendToLast()) { //设置优先级
                    moduleInTpl.setPriority(PriorityGenerator.generate(priorities));
                }
                session.saveOrUpdate(moduleInTpl);
            }


            session.commit();

        } catch (Exception e) {
            // A rollback failure is only logged, so the caller still receives the original
            // exception.
            try {
                session.rollback();
            } catch (Exception e1) {
                FRContext.getLogger().error("RollBack Failed : " + e.getMessage(), e);
            }
            throw e;

        } finally {
            session.closeTransaction();
        }
    }

    /**
     * The priorities array is not changed here, so all six calls pass PriorityGenerator the same
     * input.
     */
    private PlatformManageModule createPlatformManageModule(final String name, final int priority, final long parentID, final int[] priorities) {
        int generate = PriorityGenerator.generate(priorities);
        return new PlatformManageModule(name, "", priority, parentID, generate);
    }

    private void updateModule(DataAccessObjectSession session) throws Exception {
        // The delete runs in the same transaction as the saves that follow, so a later failure
        // rolls it back too.
        if (FSConfig.getProviderInstance().needUpdate()) {//更新模块
            session.delete(PlatformManageModule.class);
        }
    }
}
