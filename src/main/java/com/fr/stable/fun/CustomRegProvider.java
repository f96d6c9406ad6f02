package com.fr.stable.fun;

/**
 * Extension point for a plugin class that supplies custom input checks for widgets; loaded from the CustomRegProvider tag of extra.xml.
 */
public interface CustomRegProvider {
}
