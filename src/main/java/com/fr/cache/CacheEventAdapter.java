package com.fr.cache;

/**
 * Listener of cache events whose methods do nothing; subclasses override the events they need.
 */
public class CacheEventAdapter {

    /**
     * Called after an element left the cache: removed, replaced by eviction or cleared.
     */
    public void notifyElementRemoved(FRCache cache, Unity unity) throws CacheException {
    }

    /**
     * Called after an element was found expired and dropped.
     */
    public void notifyElementExpired(FRCache cache, Unity unity) {
    }

    /**
     * Called when the cache is disposed, before its elements are dropped.
     */
    public void dispose() {
    }
}
