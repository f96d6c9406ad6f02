package com.fr.stable.fun;

/**
 * Extension point for a plugin class that creates database dialects; loaded from the DialectCreator tag of extra.xml.
 */
public interface DialectCreator {
}
