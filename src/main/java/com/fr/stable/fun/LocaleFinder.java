package com.fr.stable.fun;

/**
 * Extension point that names the locale file a plugin adds.
 */
public interface LocaleFinder {

    /**
     * @return the class-path base name of the plugin's locale file
     */
    String find();
}
