package com.fr.general;

import com.fr.stable.fun.LocaleFinder;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Localized texts: keys looked up in the locale .properties files registered with
 * loadLocaleFile, for the locale asked or the context's locale. A key that no file holds gives
 * the key itself.
 */
public class Inter {

    /**
     * A registered locale file: its class-path base name and the loader that finds it.
     */
    private static final class LocaleFile {
        private final String baseName;
        private final ClassLoader loader;

        private LocaleFile(String baseName, ClassLoader loader) {
            this.baseName = baseName;
            this.loader = loader;
        }
    }

    /**
     * FILES and TEXTS are only touched inside the synchronized register and textsOf, which share
     * the class lock.
     */
    private static final List<LocaleFile> FILES = new ArrayList<LocaleFile>();

    /**
     * Texts by locale, built from every registered file on first use of the locale.
     */
    private static final Map<Locale, Map<String, String>> TEXTS = new HashMap<Locale, Map<String, String>>();

    private Inter() {
    }

    /**
     * Registers a locale file (class-path base name such as "com/fr/general/locale/fr", read as
     * fr_zh_CN.properties, fr_en_US.properties, ...) and loads it for the locale. Later lookups in
     * other locales read it too. A file registered twice is read once.
     */
    public static void loadLocaleFile(Locale locale, String file) {
        register(locale, file, Inter.class.getClassLoader());
    }

    /**
     * Registers the locale file a plugin names, found with the plugin's class loader.
     */
    public static void loadLanguageFromPlugin(LocaleFinder finder) {
        if (finder == null) {
            return;
        }
        // A finder that names no file registers nothing, because register returns on a null or
        // empty name.
        register(GeneralContext.getLocale(), finder.find(), finder.getClass().getClassLoader());
    }

    /**
     * The text of the key in the context's locale.
     */
    public static String getLocText(String key) {
        return getLocText(key, GeneralContext.getLocale());
    }

    /**
     * The text of the key in the locale; the key itself when no file holds it.
     */
    public static String getLocText(String key, Locale locale) {
        if (key == null) {
            return null;
        }
        // A null locale means the context's locale.
        String text = textsOf(locale == null ? GeneralContext.getLocale() : locale).get(key);
        // An untranslated key shows as itself, such as "FR-Basic_About_No_Build".
        return text == null ? key : text;
    }

    /**
     * The texts of the keys joined in order; items that are no key (such as "," or ":") stand
     * as they are.
     */
    public static String getLocText(String[] keys) {
        StringBuilder sb = new StringBuilder();
        if (keys != null) {
            for (String key : keys) {
                if (key != null) {
                    sb.append(getLocText(key));
                }
            }
        }
        return sb.toString();
    }

    private static synchronized void register(Locale locale, String file, ClassLoader loader) {
        if (file == null || file.length() == 0) {
            return;
        }
        String baseName = file.startsWith("/") ? file.substring(1) : file;
        for (LocaleFile registered : FILES) {
            // The same base name under another loader counts as a separate file, so two plugins
            // may each register one.
            if (registered.baseName.equals(baseName) && registered.loader == loader) {
                return;
            }
        }
        LocaleFile localeFile = new LocaleFile(baseName, loader);
        FILES.add(localeFile);
        // Each locale's texts are built only once, so locales already built get the new file's
        // keys added here.
        for (Map.Entry<Locale, Map<String, String>> entry : TEXTS.entrySet()) {
            read(localeFile, entry.getKey(), entry.getValue());
        }
        if (locale != null) {
            // Builds the locale's texts now, so the file is read at registration rather than on
            // first lookup.
            textsOf(locale);
        }
    }

    private static synchronized Map<String, String> textsOf(Locale locale) {
        Map<String, String> texts = TEXTS.get(locale);
        if (texts == null) {
            texts = new HashMap<String, String>();
            for (LocaleFile file : FILES) {
                read(file, locale, texts);
            }
            TEXTS.put(locale, texts);
        }
        return texts;
    }

    private static void read(LocaleFile file, Locale locale, Map<String, String> texts) {
        ResourceBundle bundle;
        try {
            bundle = ResourceBundle.getBundle(file.baseName, locale, file.loader);
        } catch (MissingResourceException e) {
            try {
                // Reached only when getBundle found no file for the locale, the default locale or
                // the base name. The en_US file is then tried as a last resort.
                bundle = ResourceBundle.getBundle(file.baseName, Locale.US, file.loader);
            } catch (MissingResourceException ex) {
                return;
            }
        }
        for (Enumeration<String> keys = bundle.getKeys(); keys.hasMoreElements(); ) {
            String key = keys.nextElement();
            // The first registered file that holds a key wins, and later files never override it.
            // getKeys also lists keys the bundle inherits from its parent bundles.
            if (!texts.containsKey(key)) {
                texts.put(key, bundle.getString(key));
            }
        }
    }
}
