package com.fr.cache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A map that keeps each value serialized in its own file of a temporary folder; only the keys
 * stay in memory. Values must be Serializable. The folder is removed when the JVM exits.
 */
public class DiskCacheMap extends AbstractMap<Object, Object> {

    private final Map<Object, File> files = new LinkedHashMap<Object, File>();
    private File folder;
    private long counter;

    public DiskCacheMap() {
    }

    public synchronized int size() {
        return files.size();
    }

    public synchronized boolean containsKey(Object key) {
        return files.containsKey(key);
    }

    /**
     * Returns null for a missing key, and also when the file can no longer be read.
     */
    public synchronized Object get(Object key) {
        File file = files.get(key);
        return file == null ? null : read(file);
    }

    /**
     * @throws IllegalArgumentException if the value is not Serializable
     * @throws CacheException if the file cannot be written
     */
    public synchronized Object put(Object key, Object value) {
        if (value == null) {
            return remove(key);
        }
        if (!(value instanceof Serializable)) {
            throw new IllegalArgumentException("Value is not Serializable: " + value.getClass().getName());
        }
        Object old = get(key);
        File file = files.get(key);
        if (file == null) {
            file = new File(getFolder(), (counter++) + ".ser");
        }
        try {
            write(file, value);
        } catch (CacheException e) {
            files.remove(key);
            throw e;
        }
        files.put(key, file);
        return old;
    }

    public synchronized Object remove(Object key) {
        File file = files.remove(key);
        if (file == null) {
            return null;
        }
        Object old = read(file);
        file.delete();
        return old;
    }

    public synchronized void clear() {
        for (File file : files.values()) {
            file.delete();
        }
        files.clear();
    }

    public synchronized Set<Object> keySet() {
        return new LinkedHashSet<Object>(files.keySet());
    }

    public synchronized Collection<Object> values() {
        List<Object> list = new ArrayList<Object>();
        for (File file : files.values()) {
            list.add(read(file));
        }
        return list;
    }

    /**
     * A snapshot: every value is read from its file, and changes to the set do not reach the map.
     */
    public synchronized Set<Map.Entry<Object, Object>> entrySet() {
        Set<Map.Entry<Object, Object>> set = new LinkedHashSet<Map.Entry<Object, Object>>();
        for (Map.Entry<Object, File> entry : files.entrySet()) {
            set.add(new SimpleEntry<Object, Object>(entry.getKey(), read(entry.getValue())));
        }
        return set;
    }

    private File getFolder() {
        if (folder == null || !folder.isDirectory()) {
            try {
                folder = Files.createTempDirectory("fr-cache-").toFile();
            } catch (IOException e) {
                throw new CacheException("Can't create a cache folder: " + e.getMessage(), e);
            }
            final File toDelete = folder;
            Runtime.getRuntime().addShutdownHook(new Thread() {
                public void run() {
                    File[] children = toDelete.listFiles();
                    if (children != null) {
                        for (File child : children) {
                            child.delete();
                        }
                    }
                    toDelete.delete();
                }
            });
        }
        return folder;
    }

    private static void write(File file, Object value) {
        try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
            out.writeObject(value);
        } catch (IOException e) {
            file.delete();
            throw new CacheException("Can't write cache file " + file + ": " + e.getMessage(), e);
        }
    }

    private static Object read(File file) {
        try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }
}
