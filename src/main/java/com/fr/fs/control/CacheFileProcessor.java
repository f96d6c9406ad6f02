package com.fr.fs.control;

/**
 * Plugin hook, looked up by the mark "CacheFileProcessor", that drops a deleted file entry from
 * its own caches.
 */
public interface CacheFileProcessor {

    /**
     * @param type the entry type
     * @param id   the entry id
     * @return true when the processor removed it, false to let the entry cache remove it
     */
    boolean removeFromCache(int type, long id);
}
