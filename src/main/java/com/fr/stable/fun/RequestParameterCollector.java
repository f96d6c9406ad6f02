package com.fr.stable.fun;

/**
 * Extension point for a plugin class that collects request parameters; loaded from the RequestParameterCollector tag of extra.xml.
 */
public interface RequestParameterCollector {
}
