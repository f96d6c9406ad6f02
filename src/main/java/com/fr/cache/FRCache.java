package com.fr.cache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An in-memory cache of elements by key, following a CacheConfiguration: least recently used
 * elements beyond the memory limit go to disk when overflow is on (Serializable values only) or
 * are dropped, and elements past their time to live or idle time expire. Listeners hear of
 * dropped and expired elements and of disposal.
 */
public class FRCache {

    private final CacheConfiguration config;
    private final MemoryStore store = new MemoryStore();
    private final EventNotificationService notificationService = new EventNotificationService();
    private DiskCacheMap diskStore;

    public FRCache(CacheConfiguration config) {
        this.config = config == null ? new CacheConfiguration() : config;
    }

    public MemoryStore getStore() {
        return store;
    }

    public EventNotificationService getCacheEventNotificationService() {
        return notificationService;
    }

    /**
     * Returns the value stored under the key, or null when there is none or it has expired. A
     * value found on disk moves back into memory.
     */
    public synchronized Object getObject(Object key) {
        Unity unity = store.use(key);
        if (unity == null && diskStore != null && diskStore.containsKey(key)) {
            unity = (Unity) diskStore.remove(key);
            if (unity != null) {
                store.put(key, unity);
                overflow();
            }
        }
        if (unity == null) {
            return null;
        }
        if (isExpired(unity)) {
            store.remove(key);
            notificationService.notifyExpired(this, unity);
            return null;
        }
        unity.touch();
        return unity.getObjectValue();
    }

    /**
     * Stores the value under the key, replacing any earlier one; a null value removes the key.
     */
    public synchronized void put(Object key, Object value) {
        if (value == null) {
            remove(key);
            return;
        }
        store.put(key, new Unity(value));
        if (diskStore != null) {
            diskStore.remove(key);
        }
        overflow();
    }

    /**
     * Removes the key and tells the listeners; returns whether there was an element.
     */
    private boolean remove(Object key) {
        Unity unity = store.remove(key);
        if (unity == null && diskStore != null) {
            unity = (Unity) diskStore.remove(key);
        }
        if (unity == null) {
            return false;
        }
        notificationService.notifyRemoved(this, unity);
        return true;
    }

    /**
     * Tells the listeners to dispose, then drops all elements in memory and on disk.
     */
    public synchronized void dispose() {
        notificationService.notifyDispose();
        store.removeAll();
        if (diskStore != null) {
            diskStore.clear();
            diskStore = null;
        }
    }

    private boolean isExpired(Unity unity) {
        long now = System.currentTimeMillis();
        int ttl = config.getTimeToLiveSeconds();
        int tti = config.getTimeToIdleSeconds();
        return (ttl > 0 && now - unity.getCreationTime() > ttl * 1000L)
                || (tti > 0 && now - unity.getLastAccessTime() > tti * 1000L);
    }

    /**
     * Moves the least recently used elements beyond the memory limit to disk, or drops them.
     */
    private void overflow() {
        int max = config.getMaxElementsInMemory();
        if (max <= 0) {
            return;
        }
        while (store.getSize() > max) {
            Object key = store.getEldestKey();
            Unity unity = store.remove(key);
            if (unity == null) {
                return;
            }
            if (isExpired(unity)) {
                notificationService.notifyExpired(this, unity);
            } else if (config.isOverflowToDisk() && unity.getObjectValue() instanceof Serializable && writeToDisk(key, unity)) {
                continue;
            } else {
                notificationService.notifyRemoved(this, unity);
            }
        }
    }

    private boolean writeToDisk(Object key, Unity unity) {
        if (diskStore == null) {
            diskStore = new DiskCacheMap();
        }
        try {
            diskStore.put(key, unity);
            return true;
        } catch (RuntimeException e) {
            // Keys or values that fail to serialize are dropped instead.
            return false;
        }
    }

    /**
     * Keeps the listeners of one cache and sends them its events.
     */
    public static class EventNotificationService {

        private final List<CacheEventAdapter> listeners = new ArrayList<CacheEventAdapter>();

        public synchronized void registerListener(CacheEventAdapter listener) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        private synchronized CacheEventAdapter[] getListeners() {
            return listeners.toArray(new CacheEventAdapter[listeners.size()]);
        }

        void notifyRemoved(FRCache cache, Unity unity) {
            for (CacheEventAdapter listener : getListeners()) {
                listener.notifyElementRemoved(cache, unity);
            }
        }

        void notifyExpired(FRCache cache, Unity unity) {
            for (CacheEventAdapter listener : getListeners()) {
                listener.notifyElementExpired(cache, unity);
            }
        }

        void notifyDispose() {
            for (CacheEventAdapter listener : getListeners()) {
                listener.dispose();
            }
        }
    }
}
