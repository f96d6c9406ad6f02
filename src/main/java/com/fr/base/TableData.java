package com.fr.base;

import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A data set: gives the rows of its data as a data model, computed with a calculator that holds
 * the parameters.
 */
public interface TableData extends XMLable, Serializable {

    /**
     * A data set without rows, given where a data set has no name.
     */
    TableData EMPTY_TABLEDATA = new EmptyTableData();

    /**
     * @param calculator holds the parameters and context, may be null
     * @return the rows of the data set
     */
    DataModel createDataModel(Calculator calculator);

    /**
     * Gives the data model of the named result of the data set; a data set with a single result
     * gives that one.
     */
    default DataModel createDataModel(Calculator calculator, String name) {
        // The default ignores the name and gives the single result.
        return createDataModel(calculator);
    }

    /**
     * Gives the data model for a way of running: 0 asks for the columns only, other values for
     * all rows. A data set that can't tell the two apart gives all rows.
     */
    default DataModel createDataModel(Calculator calculator, int runType) {
        // The default ignores runType, so even 0 gives all rows.
        return createDataModel(calculator);
    }

    /**
     * Records in noPrivilegeURN the names of data this data set reads that the role may not read.
     * A data set that reads no guarded data records nothing.
     *
     * @param dsName   name of this data set
     * @param userRole role of the user
     */
    default void registerNoPrivilege(ArrayList<String> noPrivilegeURN, String dsName, String userRole) {
    }

    /**
     * Redeclared so that clone is public on the interface; Object.clone is protected.
     */
    Object clone() throws CloneNotSupportedException;

    /**
     * The data set without rows.
     */
    final class EmptyTableData implements TableData {

        private EmptyTableData() {
        }

        public DataModel createDataModel(Calculator calculator) {
            return DataModel.EMPTY_DATAMODEL;
        }

        public void readXML(XMLableReader reader) {
        }

        public void writeXML(XMLPrintWriter writer) {
        }

        public Object clone() {
            // There is one shared instance, so a clone is that same object.
            return this;
        }

        private Object readResolve() {
            // Deserializing gives back the shared instance, so comparisons with == EMPTY_TABLEDATA
            // still hold after serialization.
            return EMPTY_TABLEDATA;
        }
    }
}
