package com.fr.stable.fun;

/**
 * Extension point for a plugin class that stores resource files; loaded from the ResourceProcessor tag of extra.xml.
 */
public interface ResourceProcessor {
}
