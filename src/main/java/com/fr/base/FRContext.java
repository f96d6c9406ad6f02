package com.fr.base;

import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;
import com.fr.stable.LicUtils;
import com.fr.stable.StringUtils;

/**
 * Static access to the current environment, the logger and the server configuration.
 */
public class FRContext {

    /**
     * Volatile, so an environment set by one thread is seen by every other thread without locking.
     */
    private static volatile Env currentEnv = null;

    private FRContext() {
    }

    /**
     * @return the environment the server works in, or null before one is set
     */
    public static Env getCurrentEnv() {
        return currentEnv;
    }

    /**
     * Makes the environment current and tells the listeners of an environment change, so that
     * the configuration managers read their files again from the new folder.
     */
    public static void setCurrentEnv(Env env) {
        // The field is set before the listeners are told, so a listener that calls getCurrentEnv
        // already gets the new environment.
        currentEnv = env;
        GeneralContext.fireEnvChangedListener();
    }

    public static FRLogger getLogger() {
        return FRLogger.getLogger();
    }

    /**
     * @return the server configuration of the current environment
     */
    public static ConfigManagerProvider getConfigManager() {
        return ConfigManager.getProviderInstance();
    }

    /**
     * @return the company the licence is issued to, empty when the licence names none
     */
    public static String getCompanyName() {
        // A licence without the item yields null, which callers get as the empty string.
        String name = LicUtils.getItemFromLic("COMPANYNAME");
        return name == null ? StringUtils.EMPTY : name;
    }
}
