package com.fr.data.core;

import com.fr.base.TableData;
import com.fr.data.impl.Connection;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * Reads and writes connections, table data and stored procedures as XML elements that name the
 * object's class in a "class" attribute, so that any implementation can be read back.
 */
public class DataCoreXmlUtils {

    private DataCoreXmlUtils() {
    }

    /**
     * Reads the connection of the element the reader stands on. An element without a class
     * attribute is read as a JDBC connection.
     *
     * @return the connection, or null when its class can't be created
     */
    public static Connection readXMLConnection(XMLableReader reader) {
        // An element without a class attribute is read as a JDBC connection. Other elements need
        // the class attribute.
        String className = reader.getAttrAsString("class", JDBCDatabaseConnection.class.getName());
        Object connection = newInstance(className);
        // This check is also false when newInstance returned null, so both cases return null.
        if (!(connection instanceof Connection)) {
            FRLogger.getLogger().error("Not a connection class: " + className);
            return null;
        }
        return reader.readXMLObject((Connection) connection);
    }

    /**
     * Writes the connection as a Connection element.
     */
    public static void writeXMLConnection(XMLPrintWriter writer, Connection connection) {
        writeXMLConnection(writer, connection, null);
    }

    /**
     * Writes the connection as a Connection element with a name attribute when name is not null.
     */
    public static void writeXMLConnection(XMLPrintWriter writer, Connection connection, String name) {
        writeClassElement(writer, "Connection", connection, name);
    }

    /**
     * Reads the table data of the element the reader stands on, created from its class attribute.
     *
     * @return the table data, or null when the element names no class that can be created
     */
    public static TableData readXMLTableData(XMLableReader reader) {
        // Unlike connections, table data has no default class.
        String className = reader.getAttrAsString("class", null);
        if (className == null) {
            return null;
        }
        Object tableData = newInstance(className);
        if (!(tableData instanceof TableData)) {
            FRLogger.getLogger().error("Not a table data class: " + className);
            return null;
        }
        return reader.readXMLObject((TableData) tableData);
    }

    /**
     * Writes the table data as a TableData element with its name and class.
     */
    public static void writeXMLTableData(XMLPrintWriter writer, TableData tableData, String name) {
        writeClassElement(writer, "TableData", tableData, name);
    }

    /**
     * Writes the procedure as a StoreProcedure element with its name; it is read back with
     * {@code reader.readXMLObject(new StoreProcedure())}.
     */
    public static void writeXMLStoreProcedure(XMLPrintWriter writer, StoreProcedure procedure, String name) {
        // No class attribute is written, since the reader always builds a StoreProcedure.
        writer.startTAG("StoreProcedure");
        if (name != null) {
            writer.attr("name", name);
        }
        procedure.writeXML(writer);
        writer.end();
    }

    private static void writeClassElement(XMLPrintWriter writer, String tag, XMLable xmlable, String name) {
        writer.startTAG(tag);
        if (name != null) {
            writer.attr("name", name);
        }
        // The runtime class is written, so reading creates the same implementation again. That
        // class needs a no-argument constructor that newInstance can call.
        writer.attr("class", xmlable.getClass().getName());
        // The attributes are written before writeXML, which writes the element's content.
        xmlable.writeXML(writer);
        writer.end();
    }

    private static Object newInstance(String className) {
        try {
            // Any failure returns null after logging: an unknown class, no usable no-argument
            // constructor, or a constructor that throws.
            return GeneralUtils.classForName(className).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            FRLogger.getLogger().error("Can't create " + className + ": " + e.getMessage(), e);
            return null;
        }
    }
}
