package com.fr.data;

import com.fr.base.TableData;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.general.GeneralUtils;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Arrays;

/**
 * A data set of the version of the server and what it runs on: rows of a name (such as
 * "Build-NO" or "Java-Version") and its value.
 */
public class VersionInfoTableData implements TableData {

    private static final long serialVersionUID = 1L;

    /**
     * Builds a fresh two-column table of Name and Value strings on each call: the build number,
     * Java version and vendor, OS name, version and architecture, processor count and maximum
     * heap. Nothing is kept between calls, and nothing is saved in XML.
     */
    public DataModel createDataModel(Calculator calculator) {
        EmbeddedTableData data = new EmbeddedTableData();
        data.addColumn("Name", String.class);
        data.addColumn("Value", String.class);
        Runtime runtime = Runtime.getRuntime();
        add(data, "Build-NO", GeneralUtils.readBuildNO());
        add(data, "Java-Version", System.getProperty("java.version"));
        add(data, "Java-Vendor", System.getProperty("java.vendor"));
        add(data, "OS-Name", System.getProperty("os.name"));
        add(data, "OS-Version", System.getProperty("os.version"));
        add(data, "OS-Arch", System.getProperty("os.arch"));
        add(data, "CPU-Count", String.valueOf(runtime.availableProcessors()));
        // Integer division gives whole mebibytes, rounded down: a maxMemory of 268435456 bytes
        // gives 256 and the text "256M".
        add(data, "Max-Memory", runtime.maxMemory() / (1024 * 1024) + "M");
        return data;
    }

    private static void add(EmbeddedTableData data, String name, String value) {
        // A missing system property or build number becomes an empty string, so no row holds null.
        data.addRow(Arrays.asList(name, value == null ? "" : value));
    }

    /**
     * Reading and writing do nothing because the table has no settings.
     */
    public void readXML(XMLableReader reader) {
    }

    public void writeXML(XMLPrintWriter writer) {
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
