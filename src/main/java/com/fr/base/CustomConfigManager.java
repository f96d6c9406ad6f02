package com.fr.base;

import com.fr.file.XMLFileManager;
import com.fr.general.GeneralContext;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Custom settings kept in customconfig.xml of the resources folder, such as how long a
 * digitally signed request stays valid.
 */
public class CustomConfigManager extends XMLFileManager {

    private static CustomConfigManager manager = null;

    static {
        // The instance is dropped on an environment change, so the next getInstance reads the new
        // environment's customconfig.xml.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                manager = null;
            }
        });
    }

    /** How long a signed request stays valid, in milliseconds. */
    private long digitalPrivilegeTimeout = 60000L;

    /**
     * The file is read once, on the first call after start-up or after an environment change.
     */
    public static synchronized CustomConfigManager getInstance() {
        if (manager == null) {
            manager = new CustomConfigManager();
            manager.readXMLFile();
        }
        return manager;
    }

    public long getDigitalPrivilegeTimeout() {
        return digitalPrivilegeTimeout;
    }

    public String fileName() {
        return "customconfig.xml";
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // Only attributes are read. When the attribute is missing, the value stays at 60000
            // ms, one minute.
            digitalPrivilegeTimeout = reader.getAttrAsLong("digitalPrivilegeTimeout", digitalPrivilegeTimeout);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("CustomConfig").attr("digitalPrivilegeTimeout", digitalPrivilegeTimeout).end();
    }
}
