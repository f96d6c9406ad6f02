/*
 * Keeps one process-wide registry of SkeletonLocalization objects keyed by encoded class name, so
 * that invalid() can make every registered localization refresh its cache. RPCProxyHandler
 * registers entries, and DeltaSkeletonLocalization calls invalid() after an InvalidAllCaches
 * method.
 */
package com.fr.cluster.rpc;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class CacheContainer {
    private Map<String, SkeletonLocalization> container;
    private static CacheContainer instance;
    private CacheContainer() {
        container = new ConcurrentHashMap<String, SkeletonLocalization>();
    }

    public static CacheContainer getInstance() {
        // Locking on the class object means concurrent first callers still create only one
        // instance.
        synchronized (CacheContainer.class) {
            if (instance == null) {
                instance = new CacheContainer();
            }
        }
        return instance;
    }

    public void register(String className, SkeletonLocalization skeletonLocalization) {
        // A second registration under the same name replaces the first.
        container.put(className, skeletonLocalization);
    }

    public void invalid() {
        Iterator it = container.keySet().iterator();
        while (it.hasNext()) {
            SkeletonLocalization skeletonLocalization = container.get(it.next());
            if (skeletonLocalization != null) {
                skeletonLocalization.refreshCache();
            }
        }
    }
}
