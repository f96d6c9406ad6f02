package com.fr.general;

import com.fr.stable.module.Module;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry of started modules by name; it also starts modules by class name.
 */
public class ModuleContext {

    /**
     * Concurrent, since modules register while others look them up. The map takes no null keys or
     * values, hence the null checks.
     */
    private static final Map<String, Module> STARTED_MODULES = new ConcurrentHashMap<String, Module>();

    private ModuleContext() {
    }

    /**
     * Records a module as started under the name; modules call this at the end of start().
     */
    public static void registerStartedModule(String name, Module module) {
        // A null name or module is skipped. A second module under the same name replaces the
        // first.
        if (name != null && module != null) {
            STARTED_MODULES.put(name, module);
        }
    }

    /**
     * The module started under the name, or null.
     */
    public static Module getModule(String name) {
        // Checked first because the concurrent map throws on a null key.
        return name == null ? null : STARTED_MODULES.get(name);
    }

    public static boolean isModuleStarted(String name) {
        return getModule(name) != null;
    }
}
