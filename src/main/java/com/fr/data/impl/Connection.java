package com.fr.data.impl;

import com.fr.stable.xml.XMLable;

/**
 * A data connection kept in the datasource settings: it names its driver and opens
 * java.sql.Connection objects. Saved as XML through DataCoreXmlUtils with its class name.
 */
public interface Connection extends XMLable {

    /**
     * The driver class name, or null when the connection has none.
     */
    String getDriver();

    /**
     * Opens a new JDBC connection; the caller closes it.
     */
    java.sql.Connection createConnection() throws Exception;

    /**
     * The charset the database stores text in, or null for no conversion.
     */
    String getOriginalCharsetName();

    /**
     * The charset text is read as, or null for no conversion.
     */
    String getNewCharsetName();
}
