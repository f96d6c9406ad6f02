package com.fr.cluster.rpc.cache;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A small local cache of values fetched from another node, kept either up to a number of entries
 * (least recently used dropped first) or for a time span per entry.
 *
 * @param <K> the key type
 * @param <V> the value type
 */
public abstract class Accelerator<K, V> {

    /**
     * Keep at most {@code size} entries; the least recently used one is dropped first.
     */
    public static final int MODE_SIZE = 0;

    /**
     * Keep each entry for {@code size} milliseconds after it was cached.
     */
    public static final int MODE_TIME = 1;

    private final int mode;
    private final long size;
    /**
     * The true flag sets access order: every get or put moves the key to the end, so the head is
     * the least recently used entry.
     */
    private final LinkedHashMap<K, Entry<V>> entries = new LinkedHashMap<K, Entry<V>>(16, 0.75f, true);

    /**
     * @param mode MODE_SIZE or MODE_TIME (any other value counts as MODE_SIZE)
     * @param size the number of entries, or the milliseconds an entry lives; null or below 1
     *             means 1
     */
    protected Accelerator(int mode, Long size) {
        this.mode = mode == MODE_TIME ? MODE_TIME : MODE_SIZE;
        // Both modes need a bound of at least 1; a size of 0 would keep nothing.
        this.size = size == null || size.longValue() < 1 ? 1 : size.longValue();
    }

    /**
     * Whether a live value is cached under the key.
     */
    protected synchronized boolean canRead(K key) {
        return live(key) != null;
    }

    /**
     * The value cached under the key, or null when there is none (or it has expired).
     */
    protected synchronized V read(K key) {
        Entry<V> entry = live(key);
        return entry == null ? null : entry.value;
    }

    /**
     * Caches the value under the key; a null value is not cached. When a live value is already
     * cached and {@link #isEquals} says the new one is the same, the cached entry is kept as it is.
     */
    protected synchronized void cache(K key, V data) {
        if (data == null) {
            return;
        }
        // live() also refreshes the key's recency and drops an expired entry, so an expired value
        // is always replaced.
        if (live(key) != null && isEquals(key, data)) {
            return;
        }
        entries.put(key, new Entry<V>(data));
        if (mode == MODE_SIZE) {
            Iterator<Map.Entry<K, Entry<V>>> it = entries.entrySet().iterator();
            // Removes from the head until at most size entries remain; the new entry sits at the
            // tail, so it stays.
            while (entries.size() > size && it.hasNext()) {
                it.next();
                it.remove();
            }
        }
    }

    /**
     * Drops every cached value, so the next reads go to the remote node again.
     */
    public synchronized void refreshCache() {
        entries.clear();
    }

    /**
     * Whether the value is the same as the one cached under the key.
     */
    protected abstract boolean isEquals(K cacheKey, V data);

    private Entry<V> live(K key) {
        Entry<V> entry = entries.get(key);
        // Expired entries are only removed when looked up. With a size of 500, an entry cached at
        // t=1000 is live through t=1500.
        if (entry != null && mode == MODE_TIME && System.currentTimeMillis() - entry.time > size) {
            entries.remove(key);
            return null;
        }
        return entry;
    }

    private static class Entry<V> {
        private final V value;
        /**
         * Set when the entry is made, so replacing an entry restarts its time span.
         */
        private final long time = System.currentTimeMillis();

        Entry(V value) {
            this.value = value;
        }
    }
}
