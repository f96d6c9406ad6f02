package com.fr.stable.file;

import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;

/**
 * Configuration kept in an XML file of the environment, read and written as a whole.
 */
public interface XMLFileManagerProvider extends XMLReadable, XMLWriter {

    /**
     * @return the file name, relative to the environment's resources
     */
    String fileName();

    /**
     * Reads the file from the environment into this manager.
     */
    void readXMLFile();

    /**
     * Writes this manager into its file of the environment where it runs.
     */
    boolean writeResource() throws Exception;
}
