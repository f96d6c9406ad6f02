// Stand-in for the report engine's page attributes of a report.
package com.fr.page.stable;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * The page attributes of a report, read from and written to its XML; the stand-in keeps none.
 */
public class ReportPageAttr implements XMLable {

    public void readXML(XMLableReader reader) {
    }

    public void writeXML(XMLPrintWriter writer) {
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
