package com.fr.fs.fun;

import com.fr.fs.FSConfigProvider;
import com.fr.stable.xml.XMLableReader;

/**
 * Plugin hook that keeps older platform configs readable: it sees the config file's attributes
 * and child tags while they are read, and takes over what follows a change of the user data
 * control.
 */
public interface FSConfigCompatibleProcessor {

    /**
     * Called after the user data control was set, instead of writing the config.
     */
    void compatibleControlSet();

    /**
     * Reads the attributes of the config's root tag into the config.
     *
     * @param reader the reader at the root tag
     * @param config the config being read
     */
    void compatibleFSConfigAttr(XMLableReader reader, FSConfigProvider config);

    /**
     * Sees one child tag of the config before the config reads it itself.
     *
     * @param reader the reader at the child tag
     * @param tag    the child's tag name
     * @param config the config being read
     */
    void compatibleFSConfigChildNode(XMLableReader reader, String tag, FSConfigProvider config);
}
