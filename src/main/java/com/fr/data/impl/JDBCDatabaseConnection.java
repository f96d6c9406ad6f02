/*
 * Holds the settings of a JDBC connection, opens connections from them, and saves them as one
 * JDBCDatabaseAttr element whose attributes match the fields. createConnection loads the named
 * driver class and passes the user and password to DriverManager. writeXML leaves out null fields
 * and encodes the password through CodeUtils; readXML decodes it and reads a missing attribute
 * back as null, so a saved connection reads back with the same values. The no-argument constructor
 * leaves every field null for readXML to fill.
 */
package com.fr.data.impl;

import com.fr.stable.CodeUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;
import java.sql.DriverManager;
import java.util.Objects;
import java.util.Properties;

/**
 * A connection through a JDBC driver, URL, user and password. The password is saved encoded.
 */
public class JDBCDatabaseConnection implements Connection, Serializable {

    private static final long serialVersionUID = 1L;

    private String driver;
    private String url;
    private String user;
    private String password;
    private String originalCharsetName;
    private String newCharsetName;

    public JDBCDatabaseConnection() {
        this(null, null, null, null);
    }

    public JDBCDatabaseConnection(String driver, String url, String user, String password) {
        this.driver = driver;
        this.url = url;
        this.user = user;
        this.password = password;
    }

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public String getURL() {
        return url;
    }

    public void setURL(String url) {
        this.url = url;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getOriginalCharsetName() {
        return originalCharsetName;
    }

    public void setOriginalCharsetName(String originalCharsetName) {
        this.originalCharsetName = originalCharsetName;
    }

    public String getNewCharsetName() {
        return newCharsetName;
    }

    public void setNewCharsetName(String newCharsetName) {
        this.newCharsetName = newCharsetName;
    }

    /**
     * Loads the driver class, when one is named, and opens the URL with the user and password.
     *
     * @throws ClassNotFoundException if the driver class is not on the class path
     * @throws java.sql.SQLException  if the database refuses the connection
     */
    public java.sql.Connection createConnection() throws Exception {
        // A null or blank driver skips loading, leaving DriverManager to find a driver already
        // registered for the URL. Loading with initialization runs the driver's static setup,
        // which is where JDBC drivers register themselves.
        if (driver != null && driver.trim().length() > 0) {
            Class.forName(driver.trim(), true, loader());
        }
        // Only non-null credentials go into the properties, because Properties, being a Hashtable,
        // rejects null values.
        Properties info = new Properties();
        if (user != null) {
            info.put("user", user);
        }
        if (password != null) {
            info.put("password", password);
        }
        return DriverManager.getConnection(url, info);
    }

    private static ClassLoader loader() {
        // The thread's context class loader is tried first; this class's own loader is used when
        // the thread has none.
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return loader != null ? loader : JDBCDatabaseConnection.class.getClassLoader();
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "JDBCDatabaseAttr".equals(reader.getTagName())) {
            setDriver(reader.getAttrAsString("driver", null));
            setURL(reader.getAttrAsString("url", null));
            setUser(reader.getAttrAsString("user", null));
            String encoded = reader.getAttrAsString("password", null);
            // Only an attribute that is present is decoded, so an absent password stays null.
            setPassword(encoded == null ? null : CodeUtils.passwordDecode(encoded));
            setOriginalCharsetName(reader.getAttrAsString("originalCharsetName", null));
            setNewCharsetName(reader.getAttrAsString("newCharsetName", null));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("JDBCDatabaseAttr");
        attr(writer, "driver", driver);
        attr(writer, "url", url);
        attr(writer, "user", user);
        // Written in encoded form and only when set, matching the decoding in readXML.
        if (password != null) {
            writer.attr("password", CodeUtils.passwordEncode(password));
        }
        attr(writer, "originalCharsetName", originalCharsetName);
        attr(writer, "newCharsetName", newCharsetName);
        writer.end();
    }

    /**
     * Null values are left out, and readXML's null defaults turn the missing attributes back into
     * null.
     */
    private static void attr(XMLPrintWriter writer, String name, String value) {
        if (value != null) {
            writer.attr(name, value);
        }
    }

    /**
     * Copies the field references; every field is an immutable String.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof JDBCDatabaseConnection)) {
            return false;
        }
        JDBCDatabaseConnection other = (JDBCDatabaseConnection) obj;
        return Objects.equals(driver, other.driver)
                && Objects.equals(url, other.url)
                && Objects.equals(user, other.user)
                && Objects.equals(password, other.password)
                && Objects.equals(originalCharsetName, other.originalCharsetName)
                && Objects.equals(newCharsetName, other.newCharsetName);
    }

    /**
     * Hashes three of the six fields that equals compares, so objects equal on all six always
     * share a hash.
     */
    public int hashCode() {
        return Objects.hash(driver, url, user);
    }

    public String toString() {
        // Leaves out the password and the charsets.
        return "[Database Driver:" + driver + ", URL:" + url + ", User:" + user + "]";
    }
}
