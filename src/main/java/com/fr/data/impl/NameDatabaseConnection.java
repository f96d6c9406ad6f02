package com.fr.data.impl;

import com.fr.file.DatasourceManager;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;
import java.util.Objects;

/**
 * A connection that names a connection of the datasource settings and works through it, so that a
 * data set follows changes of the named connection.
 */
public class NameDatabaseConnection implements Connection, Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    public NameDatabaseConnection() {
        this(null);
    }

    public NameDatabaseConnection(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the named connection of the datasource settings, or null when there is none
     */
    private Connection named() {
        // The lookup runs on every call, so a change to the named connection in the settings takes
        // effect at once.
        Connection connection = name == null ? null : DatasourceManager.getProviderInstance().getConnection(name);
        // A settings entry that is this very object counts as missing; otherwise the calls below
        // would call themselves without end.
        return connection == this ? null : connection;
    }

    /**
     * @return the driver of the named connection, null when there is no such connection
     */
    public String getDriver() {
        Connection connection = named();
        return connection == null ? null : connection.getDriver();
    }

    /**
     * @throws IllegalStateException if the settings hold no connection of the name
     */
    public java.sql.Connection createConnection() throws Exception {
        Connection connection = named();
        if (connection == null) {
            throw new IllegalStateException("No database connection named " + name);
        }
        return connection.createConnection();
    }

    public String getOriginalCharsetName() {
        Connection connection = named();
        return connection == null ? null : connection.getOriginalCharsetName();
    }

    public String getNewCharsetName() {
        Connection connection = named();
        return connection == null ? null : connection.getNewCharsetName();
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "DatabaseName".equals(reader.getTagName())) {
            String text = reader.getElementValue();
            // The name is trimmed, so whitespace around the element text is dropped.
            setName(text == null ? null : text.trim());
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // A null name is written as empty text, which reads back as "" rather than null.
        writer.startTAG("DatabaseName").textNode(name == null ? "" : name).end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object obj) {
        return obj instanceof NameDatabaseConnection && Objects.equals(name, ((NameDatabaseConnection) obj).name);
    }

    public int hashCode() {
        return Objects.hashCode(name);
    }

    public String toString() {
        return "[Database Name:" + name + "]";
    }
}
