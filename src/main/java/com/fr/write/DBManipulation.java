package com.fr.write;

import com.fr.data.DBFeedback;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.write.config.DMLConfig;

import java.sql.Connection;

/**
 * A database write of a submit: the name of the database (in the datasource settings, or a
 * formula giving it) and the DML config saying which rows of which table to write. Saved as a
 * DMLConfig element with a dsName attribute.
 */
public class DBManipulation implements XMLable {

    private String dbName;
    private DMLConfig dmlConfig;

    public DBManipulation() {
    }

    /**
     * @return the database name; a name starting with "=" is a formula, evaluated by c
     */
    public String getDBName(Calculator c) {
        // Plain names, null names and calls without a calculator come back unchanged, so a name
        // starting with "=" is evaluated only when c is given.
        if (dbName == null || !dbName.startsWith("=") || c == null) {
            return dbName;
        }
        try {
            Object value = c.evalValue(dbName);
            return value == null ? null : value.toString();
        } catch (Exception e) {
            // A formula that fails gives null, which commit2dbAndFeedback reports as a missing
            // connection named null.
            return null;
        }
    }

    /**
     * Runs the write on the connection.
     *
     * @throws WriteException if there is nothing to write
     */
    public DBFeedback execute(Calculator c, Connection conn) throws Exception {
        if (dmlConfig == null) {
            throw new WriteException("The database write has no DML config");
        }
        int count = dmlConfig.execute(c, conn);
        return new DBFeedback(count, dmlConfig.getRecord());
    }

    /**
     * Reads a DMLConfig element, whether the reader stands on it or on its parent.
     */
    public void readXML(XMLableReader reader) {
        String tag = reader.getTagName();
        // On attributes the reader stands on the DMLConfig element itself, and the config reads
        // its own attributes (tableName, schema, type) from the same element.
        if (reader.isAttr()) {
            if ("DMLConfig".equals(tag)) {
                dbName = reader.getAttrAsString("dsName", dbName);
                dmlConfig = new DMLConfig();
                dmlConfig.readXML(reader);
            }
        } else if ("DMLConfig".equals(tag)) {
            dbName = reader.getAttrAsString("dsName", dbName);
            dmlConfig = reader.readXMLObject(new DMLConfig());
        } else if (dmlConfig != null) {
            dmlConfig.readXML(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // The element name is the one readXML looks for, so a written object reads back; with no
        // config the element has no table or columns.
        writer.startTAG("DMLConfig");
        if (dbName != null) {
            writer.attr("dsName", dbName);
        }
        if (dmlConfig != null) {
            dmlConfig.writeXML(writer);
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        // The name string is shared, but the config is copied, so the clone's columns and recorder
        // are its own.
        DBManipulation cloned = (DBManipulation) super.clone();
        if (dmlConfig != null) {
            cloned.dmlConfig = (DMLConfig) dmlConfig.clone();
        }
        return cloned;
    }

    public String toString() {
        return "DBManipulation[" + dbName + ": " + dmlConfig + "]";
    }
}
