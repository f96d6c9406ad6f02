// Stand-in for the report engine's template exporter.
package com.fr.io.exporter;

import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLWriter;

import java.io.OutputStream;

/**
 * Writes the workbook as a template whose cells hold the calculated values.
 */
public class CPTExporter extends AppExporter {

    public void export(OutputStream out, final ResultWorkBook book) throws Exception {
        XMLTools.writeOutputStreamXML(new XMLWriter() {
            public void writeXML(XMLPrintWriter writer) {
                WorkBook.writeReports(book, writer);
            }
        }, out);
    }
}
