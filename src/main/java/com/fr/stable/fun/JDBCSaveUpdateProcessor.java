package com.fr.stable.fun;

/**
 * Extension point for a plugin class that takes part in JDBC saves and updates; loaded from the JDBCSaveUpdateProcessor tag of extra.xml.
 */
public interface JDBCSaveUpdateProcessor {
}
