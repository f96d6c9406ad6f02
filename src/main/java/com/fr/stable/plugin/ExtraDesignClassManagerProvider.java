package com.fr.stable.plugin;

import com.fr.stable.xml.XMLableReader;

import java.util.List;

/**
 * Registry of the plugin extensions for the designer, filled from the plugins' XML.
 */
public interface ExtraDesignClassManagerProvider {

    /**
     * Reads one extension tag of a plugin.
     *
     * @param reader  the reader at the tag
     * @param tagList collects the names of the tags read, or null
     */
    void readXML(XMLableReader reader, List<String> tagList);
}
