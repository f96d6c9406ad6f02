package com.fr.stable.fun;

/**
 * Common type of the extension points that filter data rows.
 */
public interface FilterProcessor {
}
