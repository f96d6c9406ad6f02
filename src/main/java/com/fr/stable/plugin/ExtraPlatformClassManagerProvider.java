package com.fr.stable.plugin;

import com.fr.fs.fun.FSUACompatibleProcessor;
import com.fr.fs.fun.LoginUIProcessor;
import com.fr.fs.fun.PlateProvider;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.List;

/**
 * Registry of the plugin extensions for the management platform, filled from platform.xml and the plugins.
 */
public interface ExtraPlatformClassManagerProvider extends XMLReadable {

    /**
     * @return the plates plugins add
     */
    PlateProvider[] getPlateProviders();

    /**
     * Adds a plate by class name.
     */
    void addPlateProvider(String name);

    /**
     * @return the login page processor, or null
     */
    LoginUIProcessor getLoginUIProcessor();

    /**
     * @return the browser compatibility processor, or null
     */
    FSUACompatibleProcessor getFSUACompatibleProcessor();

    /**
     * Sets the browser compatibility processor by class name.
     */
    void setFSUACompatibleProcessor(String name);

    /**
     * Reads one extension tag of a plugin.
     *
     * @param reader  the reader at the tag
     * @param tagList collects the names of the tags read, or null
     */
    void readXML(XMLableReader reader, List<String> tagList);
}
