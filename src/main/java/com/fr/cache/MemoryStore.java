package com.fr.cache;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * In-memory part of a cache: elements by key, least recently used first.
 */
public class MemoryStore {

    private final LinkedHashMap<Object, Unity> map = new LinkedHashMap<Object, Unity>();

    /**
     * Returns the element without marking it as used.
     */
    public synchronized Unity get(Object key) {
        return map.get(key);
    }

    /**
     * Returns the element and moves it to the most recently used end.
     */
    public synchronized Unity use(Object key) {
        Unity unity = map.remove(key);
        if (unity != null) {
            map.put(key, unity);
        }
        return unity;
    }

    /**
     * Stores the element as the most recently used one and returns the one it replaced.
     */
    public synchronized Unity put(Object key, Unity unity) {
        Unity old = map.remove(key);
        map.put(key, unity);
        return old;
    }

    public synchronized Unity remove(Object key) {
        return map.remove(key);
    }

    public synchronized Object[] getKeyArray() {
        return map.keySet().toArray();
    }

    public synchronized int getSize() {
        return map.size();
    }

    /**
     * Returns the least recently used key, or null when the store is empty.
     */
    public synchronized Object getEldestKey() {
        Iterator<Object> it = map.keySet().iterator();
        return it.hasNext() ? it.next() : null;
    }

    public synchronized void removeAll() {
        map.clear();
    }
}
