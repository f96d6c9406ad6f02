package com.fr.stable.fun;

/**
 * Extension point for a plugin class that describes image layouts; loaded from the ImageLayoutDescriptionProcessor tag of extra.xml.
 */
public interface ImageLayoutDescriptionProcessor {
}
