package com.fr.general;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.EnvSignOutListener;

import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide context: the locale, the current environment, and the listeners told when the
 * environment changes or is left and when the plugins have been read.
 */
public class GeneralContext {

    /**
     * volatile so that a locale set on one thread is seen by the others without locking.
     */
    private static volatile Locale locale = Locale.getDefault();

    /**
     * Copy-on-write lists iterate over a snapshot. A listener may add listeners while being told
     * without a ConcurrentModificationException, but listeners added during a fire are not told in
     * that pass.
     */
    private static final List<EnvChangedListener> ENV_CHANGED_LISTENERS = new CopyOnWriteArrayList<EnvChangedListener>();
    private static final List<EnvChangedListener> LAST_ENV_CHANGED_LISTENERS = new CopyOnWriteArrayList<EnvChangedListener>();
    private static final List<EnvSignOutListener> ENV_SIGN_OUT_LISTENERS = new CopyOnWriteArrayList<EnvSignOutListener>();
    private static final List<Runnable> PLUGIN_READ_LISTENERS = new CopyOnWriteArrayList<Runnable>();

    private GeneralContext() {
    }

    /**
     * The locale of server-side texts.
     */
    public static Locale getLocale() {
        return locale;
    }

    public static void setLocale(Locale newLocale) {
        // A null locale is ignored and the previous one stays.
        if (newLocale != null) {
            locale = newLocale;
        }
    }

    /**
     * The current environment (the one FRContext holds); null before one is set.
     */
    public static Env getEnvProvider() {
        return FRContext.getCurrentEnv();
    }

    /**
     * Opens a file of the environment's "resources" folder (such as "privilege.xml"); when the
     * environment has none and classPathFallback is set, the class-path resource of that name.
     * Null when neither exists.
     */
    public static InputStream getResourceStream(String name, boolean classPathFallback) {
        InputStream in = null;
        Env env = getEnvProvider();
        if (env != null) {
            try {
                in = env.readBean(name, "resources");
            } catch (Exception e) {
                // A failed read is logged and treated as missing, so the class-path fallback can
                // still apply.
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
        // With no environment and no fallback, the result is null.
        if (in == null && classPathFallback) {
            in = IOUtils.readResource(name);
        }
        return in;
    }

    /**
     * Adds a listener told, in the order added, when the environment changes.
     */
    public static void addEnvChangedListener(EnvChangedListener listener) {
        if (listener != null) {
            ENV_CHANGED_LISTENERS.add(listener);
        }
    }

    /**
     * Adds a listener told after all those added with addEnvChangedListener, even later ones.
     */
    public static void addEnvChangedListenerToLast(EnvChangedListener listener) {
        if (listener != null) {
            LAST_ENV_CHANGED_LISTENERS.add(listener);
        }
    }

    /**
     * Tells every env-changed listener that the environment has changed; whoever sets a new
     * environment calls this. A failing listener is logged and the others are still told.
     */
    public static void fireEnvChangedListener() {
        for (EnvChangedListener listener : ENV_CHANGED_LISTENERS) {
            envChanged(listener);
        }
        // The last list is walked only after the whole first list. Its listeners therefore see the
        // state that all the others left.
        for (EnvChangedListener listener : LAST_ENV_CHANGED_LISTENERS) {
            envChanged(listener);
        }
    }

    /**
     * Adds a listener told when the environment is left.
     */
    public static void addEnvSignOutListener(EnvSignOutListener listener) {
        if (listener != null) {
            ENV_SIGN_OUT_LISTENERS.add(listener);
        }
    }

    /**
     * Tells every sign-out listener that the environment is being left.
     */
    public static void fireEnvSignOutListener() {
        for (EnvSignOutListener listener : ENV_SIGN_OUT_LISTENERS) {
            try {
                listener.envExited();
            } catch (RuntimeException e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
    }

    /**
     * Adds a task run each time the plugins have been read.
     */
    public static void addPluginReadListener(Runnable listener) {
        if (listener != null) {
            PLUGIN_READ_LISTENERS.add(listener);
        }
    }

    /**
     * Runs the plugin-read tasks; the plugin loader calls this after reading the plugins.
     */
    public static void firePluginReadListener() {
        for (Runnable listener : PLUGIN_READ_LISTENERS) {
            try {
                listener.run();
            } catch (RuntimeException e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
    }

    private static void envChanged(EnvChangedListener listener) {
        try {
            listener.envChanged();
        } catch (RuntimeException e) {
            // Catching here keeps one failing listener from stopping the rest, in both env-changed
            // lists.
            FRLogger.getLogger().error(e.getMessage(), e);
        }
    }
}
