/*
 * Keeps the configured log level and stores it in a LogConfig element's "level" attribute by name;
 * a missing attribute keeps the current level, and an unknown name is logged and ignored.
 */
package com.fr.general;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.logging.Level;

/**
 * The log settings kept in the server config: the level of messages written.
 */
public class LogConfig implements XMLable, Cloneable {

    public static final String XML_TAG = "LogConfig";

    private Level level = Level.INFO;

    public Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        // Null falls back to INFO, so writeXML never sees a null level.
        this.level = level == null ? Level.INFO : level;
    }

    public void readXML(XMLableReader reader) {
        if (XML_TAG.equals(reader.getTagName())) {
            String name = reader.getAttrAsString("level", null);
            if (name != null) {
                try {
                    // Level.parse accepts names like "FINE" or numbers like "500"; other text
                    // throws IllegalArgumentException.
                    setLevel(Level.parse(name));
                } catch (IllegalArgumentException e) {
                    FRLogger.getLogger().error("Unknown log level: " + name);
                }
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("level", level.getName()).end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
