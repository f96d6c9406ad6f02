package com.fr.file;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.general.FRLogger;
import com.fr.stable.file.XMLFileManagerProvider;
import com.fr.stable.xml.XMLTools;

import java.io.InputStream;

/**
 * A configuration kept as an XML file of the resources folder of the current environment:
 * subclasses name the file and read and write its XML.
 */
public abstract class XMLFileManager implements XMLFileManagerProvider {

    /**
     * Reads the file into this manager. Without an environment, or without the file, the
     * manager keeps what it holds; a file that can't be read is logged.
     */
    public void readXMLFile() {
        Env env = FRContext.getCurrentEnv();
        if (env == null) {
            return;
        }
        try {
            InputStream in = env.readResource(fileName());
            if (in != null) {
                XMLTools.readInputStreamXML(this, in);
            }
        } catch (Exception e) {
            FRLogger.getLogger().error("Failed to read " + fileName() + ": " + e.getMessage(), e);
        }
    }

    /**
     * Writes this manager into its file of the current environment.
     *
     * @return whether the file was written; false without an environment
     */
    public boolean writeResource() throws Exception {
        Env env = FRContext.getCurrentEnv();
        return env != null && env.writeResource(this);
    }
}
