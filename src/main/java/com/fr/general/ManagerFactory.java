package com.fr.general;

import com.fr.base.ConfigProvider;
import com.fr.cache.CacheProvider;

/**
 * Holds the cache and config providers that the top module registers at start.
 */
public class ManagerFactory {

    /**
     * Volatile, so a provider registered on one thread is seen by all others without locking.
     * Registering again replaces the old one.
     */
    private static volatile CacheProvider cacheProvider;
    private static volatile ConfigProvider configProvider;

    private ManagerFactory() {
    }

    public static void registerCacheProvider(CacheProvider provider) {
        cacheProvider = provider;
    }

    public static CacheProvider getCacheProvider() {
        // Null until registerCacheProvider has been called.
        return cacheProvider;
    }

    public static void registerConfigProvider(ConfigProvider provider) {
        configProvider = provider;
    }

    /**
     * The registered config provider; null before the top module has started.
     */
    public static ConfigProvider getConfigProvider() {
        return configProvider;
    }
}
