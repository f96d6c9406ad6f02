package com.fr.stable;

import java.io.File;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Puts a plugin's folder (its classes) and the jars in it on the class path.
 * <p>
 * The application's class loader takes them when it can be given paths (a web application's
 * loader such as Jetty's has a public addClassPath); otherwise they go into a loader of this
 * class's own, child of the application's, that is made the current thread's context loader.
 */
public final class ExtClasspathLoader {

    /** Paths put on the class path already. */
    private static final Set<String> LOADED = new HashSet<String>();
    /** The own loader, when the application's loader takes no paths. */
    private static ExtLoader extLoader;

    private ExtClasspathLoader() {
    }

    /**
     * Puts the folder and every jar under it on the class path. A path given before, or one
     * that is not a folder, changes nothing.
     */
    public static synchronized void loadClasspath(String path) {
        if (path == null) {
            return;
        }
        File folder = new File(path);
        if (!folder.isDirectory()) {
            return;
        }
        List<File> entries = new ArrayList<File>();
        entries.add(folder);
        collectJars(folder, entries);
        for (File entry : entries) {
            String key = entry.getAbsolutePath();
            // LOADED is keyed by absolute path, so one folder given as a relative and as an
            // absolute path is added once.
            if (LOADED.add(key)) {
                add(entry);
            }
        }
    }

    private static void collectJars(File folder, List<File> jars) {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        // Sorted, so the class path order doesn't depend on the file system's listing order.
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                collectJars(child, jars);
            } else if (child.getName().toLowerCase().endsWith(".jar")) {
                jars.add(child);
            }
        }
    }

    private static void add(File entry) {
        // The loader of this class stands for the application's loader.
        ClassLoader appLoader = ExtClasspathLoader.class.getClassLoader();
        if (addByMethod(appLoader, entry)) {
            return;
        }
        try {
            URL url = entry.toURI().toURL();
            if (extLoader == null) {
                // Made once and reused, so all later entries go into one loader and see each
                // other's classes.
                extLoader = new ExtLoader(appLoader);
            }
            extLoader.addURL(url);
            // Only the current thread gets the own loader as its context loader; other threads
            // keep theirs.
            Thread.currentThread().setContextClassLoader(extLoader);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("bad class path entry " + entry, e);
        }
    }

    /**
     * Gives the path to the loader's public addClassPath(String), if it has one.
     */
    private static boolean addByMethod(ClassLoader loader, File entry) {
        if (loader == null) {
            return false;
        }
        try {
            // getMethod finds only public methods, inherited ones included.
            Method method = loader.getClass().getMethod("addClassPath", String.class);
            method.invoke(loader, entry.getAbsolutePath());
            return true;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return false;
        }
    }

    /**
     * A URL class loader that can be given more URLs.
     */
    private static final class ExtLoader extends URLClassLoader {

        ExtLoader(ClassLoader parent) {
            super(new URL[0], parent);
        }

        /**
         * Overridden so the outer class can call addURL, which URLClassLoader keeps protected.
         */
        @Override
        protected void addURL(URL url) {
            super.addURL(url);
        }
    }
}
