/*
 * Tracks whether the platform is switched on and whether its cached data has been loaded.
 * setUsingFS sets the flag in FSConfig and persists it. initData queues a lazy job that fills the
 * entity caches and then refreshes PC and mobile login-user records through FSConfig. DATA_ON is
 * reset on every environment change, so the data loads again for the new environment.
 */
package com.fr.fs;

import com.fr.base.FRContext;
import com.fr.data.load.LazyExecutionException;
import com.fr.data.load.LazyExecutionJob;
import com.fr.data.load.LazyExecutionManager;
import com.fr.fs.cache.CompanyRoleCacheImpl;
import com.fr.fs.cache.CustomRoleCacheImpl;
import com.fr.fs.cache.DepartmentCacheImpl;
import com.fr.fs.cache.EntryCacheImpl;
import com.fr.fs.cache.HomePageCacheImpl;
import com.fr.fs.cache.LoginUserCacheImpl;
import com.fr.fs.cache.ModuleCacheImpl;
import com.fr.general.GeneralContext;
import com.fr.stable.EnvChangedListener;

/**
 * fs的上下文，管理fs的启用和数据初始化
 */
public class FSContext {

    /**
     * Set to true only at the end of the lazy job, not when the job is queued.
     */
    private static boolean DATA_ON = false;

    static {
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            @Override
            public void envChanged() {
                resetDataOn();
            }
        });
    }

    /**
     * 是否开启封装成内置的fs
     * @return 是否开启fs
     */
    public static boolean isUseFS() {
        return FSConfig.getProviderInstance().isUseFS();
    }

    /**
     * 开启用fs
     */
    public static void setUsingFS() {
        // Checked once without a lock to skip the common case, then again inside the lock on the
        // config object, so that concurrent callers write the file only once. A failed write is
        // logged, while the flag stays on in memory.
        if (!isUseFS()) {
            FSConfigProvider config = FSConfig.getProviderInstance();
            synchronized (config) {
                if (!config.isUseFS()) {
                    config.setUseFS(true);
                    try {
                        FRContext.getCurrentEnv().writeResource(config);
                    } catch (Exception e) {
                        FRContext.getLogger().error(e.getMessage(), e);
                    }
                }
            }
        }
    }

    public static boolean isDataOn() {
        return DATA_ON;
    }

    public static void resetDataOn(){
        DATA_ON = false;
    }

    /**
     * 决定在多线程情况下只初始化一次。
     * 延迟初始化
     */
    public static void initData() {
        // Checked without a lock first, then again under the class lock, so that callers racing
        // past the first check queue the job only once.
        if (DATA_ON) {
            return;
        }

        synchronized (FSContext.class) {
            if (DATA_ON) {
                return;
            }
            LazyExecutionManager.addJob(new LazyExecutionJob() {
                public void waitForRun() throws LazyExecutionException {
                    // The caches load before the login-user refresh, and the PC refresh runs
                    // before the mobile one.
                    initCache();
                    // 1为PC端登录，2为移动端登录
                    FSConfig.getProviderInstance().initLoginUserListByType(1);
                    FSConfig.getProviderInstance().initLoginUserListByType(2);
                    DATA_ON = true;
                }
            });
        }
    }


    /**
     * Each cache loads in its own try block, so one failure is logged under its own name and the
     * others still load.
     */
    private static void initCache() {
        //初始化数据入缓存。
        try {
            EntryCacheImpl.getInstance().initCacheTree();
        } catch (Exception e1) {
            FRContext.getLogger().error("Entry Data inited failed! :" + e1.getMessage(), e1);
        }
        try {
            CustomRoleCacheImpl.getInstance().initCache();
        } catch (Exception e1) {
            FRContext.getLogger().error("Simple Role Data inited failed! :" + e1.getMessage(), e1);
        }
        try {
            CompanyRoleCacheImpl.getInstance().initCache();
        } catch (Exception e1) {
            FRContext.getLogger().error("Job Role Data inited failed! :" + e1.getMessage(), e1);
        }
        try {
            DepartmentCacheImpl.getInstance().initCacheTree();
        } catch (Exception e1) {
            FRContext.getLogger().error("Department Data inited failed! :" + e1.getMessage(), e1);
        }
        try {
            ModuleCacheImpl.getInstance().initCacheTree();
        } catch (Exception e1) {
            FRContext.getLogger().error("Module Data inited failed! :" + e1.getMessage(), e1);
        }
        try {
            HomePageCacheImpl.getInstance().initHomePageCache();
        } catch (Exception e1) {
            FRContext.getLogger().error("Homepage Data inited failed! :" + e1.getMessage(), e1);
        }
        try {
            LoginUserCacheImpl.getInstance().initLoginUserCache();
        } catch (Exception e1) {
            FRContext.getLogger().error("LoginUser Data inited failed! :" + e1.getMessage(), e1);
        }
    }
}
