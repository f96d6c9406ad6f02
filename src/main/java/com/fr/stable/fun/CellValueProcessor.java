package com.fr.stable.fun;

/**
 * Extension point for a plugin class that processes cell values; loaded from the CellValueProcessor tag of extra.xml.
 */
public interface CellValueProcessor {
}
