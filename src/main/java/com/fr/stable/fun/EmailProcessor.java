package com.fr.stable.fun;

/**
 * Extension point for a plugin class that handles mail; loaded from the EmailProcessor tag of extra.xml.
 */
public interface EmailProcessor {
}
