// Stand-in for the report engine's fill-in settings of a report.
package com.fr.report.write;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * The fill-in settings of a report (its submitters and verifiers), read from and written to its
 * XML; the stand-in keeps none.
 */
public class ReportWriteAttr implements XMLable {

    public void readXML(XMLableReader reader) {
    }

    public void writeXML(XMLPrintWriter writer) {
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
