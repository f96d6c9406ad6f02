package com.fr.stable.fun;

/**
 * Extension point for a plugin class that manages sessions; loaded from the SessionManageProcessor tag of extra.xml.
 */
public interface SessionManageProcessor {
}
