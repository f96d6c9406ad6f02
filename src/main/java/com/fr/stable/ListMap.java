package com.fr.stable;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * A map that keeps its keys in the order they were put, and reaches entries by index too.
 */
public class ListMap<K, V> extends AbstractMap<K, V> implements Cloneable, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * keys holds the order and values the mapping; every key is in both, and once in keys.
     */
    private ArrayList<K> keys = new ArrayList<K>();
    private HashMap<K, V> values = new HashMap<K, V>();

    public ListMap() {
    }

    @Override
    public int size() {
        return keys.size();
    }

    @Override
    public boolean containsKey(Object key) {
        return values.containsKey(key);
    }

    @Override
    public V get(Object key) {
        return values.get(key);
    }

    /**
     * Puts the value; a new key goes last, a known key keeps its place.
     */
    @Override
    public V put(K key, V value) {
        // Checks values rather than get, since a key mapped to null is still present.
        if (!values.containsKey(key)) {
            keys.add(key);
        }
        return values.put(key, value);
    }

    /**
     * Puts the entry at the index, in place of the key there (which is dropped, as is the key's
     * own earlier place). An index at or past the end puts the entry last.
     */
    public V put(int index, K key, V value) {
        // A negative index also puts the entry last.
        if (index < 0 || index >= keys.size()) {
            return put(key, value);
        }
        K old = keys.get(index);
        // The same key already at the index: only the value changes.
        if (old == null ? key == null : old.equals(key)) {
            return values.put(key, value);
        }
        // The displaced key leaves the map entirely.
        values.remove(old);
        keys.set(index, key);
        int earlier = -1;
        // Removing the key's earlier place shifts the later keys, so the entry can end one place
        // before the index: keys [a, b, c] with put(2, a, v) give [b, a].
        for (int i = 0; i < keys.size(); i++) {
            if (i != index && (keys.get(i) == null ? key == null : keys.get(i).equals(key))) {
                earlier = i;
                break;
            }
        }
        if (earlier >= 0) {
            keys.remove(earlier);
        }
        return values.put(key, value);
    }

    @Override
    public V remove(Object key) {
        if (!values.containsKey(key)) {
            return null;
        }
        // key is typed Object here, so this is ArrayList.remove(Object), by equality, and not
        // removal by index even for an Integer key.
        keys.remove(key);
        return values.remove(key);
    }

    @Override
    public void clear() {
        keys.clear();
        values.clear();
    }

    /**
     * @return the index of the key, -1 if it is not here
     */
    public int indexOf(Object key) {
        return keys.indexOf(key);
    }

    /**
     * @return the key at the index
     */
    public K getKeyByIndex(int index) {
        return keys.get(index);
    }

    /**
     * @return the value at the index
     */
    public V getByIndex(int index) {
        // Throws IndexOutOfBoundsException outside 0 to size - 1.
        return values.get(keys.get(index));
    }

    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        // A view over the live keys, so it follows later changes; it supports no add.
        return new AbstractSet<Map.Entry<K, V>>() {
            @Override
            public int size() {
                return keys.size();
            }

            @Override
            public Iterator<Map.Entry<K, V>> iterator() {
                return new EntryIterator();
            }
        };
    }

    /**
     * A shallow copy: the keys and values themselves are shared.
     */
    @Override
    @SuppressWarnings("unchecked")
    public Object clone() {
        try {
            ListMap<K, V> copy = (ListMap<K, V>) super.clone();
            // New lists and maps, so putting into or removing from the copy doesn't change the
            // original.
            copy.keys = new ArrayList<K>(keys);
            copy.values = new HashMap<K, V>(values);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Walks the entries in key order; remove drops the current entry.
     */
    private class EntryIterator implements Iterator<Map.Entry<K, V>> {
        private int next = 0;
        private int current = -1;

        @Override
        public boolean hasNext() {
            return next < keys.size();
        }

        @Override
        public Map.Entry<K, V> next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            current = next++;
            final K key = keys.get(current);
            // setValue writes through to the map, so changes made while iterating are kept.
            return new AbstractMap.SimpleEntry<K, V>(key, values.get(key)) {
                private static final long serialVersionUID = 1L;

                @Override
                public V setValue(V value) {
                    super.setValue(value);
                    return values.put(key, value);
                }
            };
        }

        @Override
        public void remove() {
            if (current < 0) {
                throw new IllegalStateException();
            }
            K key = keys.remove(current);
            values.remove(key);
            // Steps back, since the removal moved the next key into the current slot; current is
            // reset so a second remove throws.
            next = current;
            current = -1;
        }
    }
}
