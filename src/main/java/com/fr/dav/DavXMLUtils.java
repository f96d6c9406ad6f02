package com.fr.dav;

import com.fr.data.core.DataCoreXmlUtils;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

import javax.xml.stream.XMLStreamException;

/**
 * Reads and writes the XML the designer exchanges with the server.
 */
public class DavXMLUtils {

    private DavXMLUtils() {
    }

    /**
     * @param in UTF-8 XML whose root element is a stored procedure; closed when read
     * @return the stored procedure
     * @throws XMLStreamException when the stream holds no XML
     */
    public static StoreProcedure readXMLStoreProcedure(InputStream in) throws XMLStreamException {
        XMLableReader reader = XMLableReader.createXMLableReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        return reader.readXMLObject(new StoreProcedure());
    }

    /**
     * Writes the data sets as "TableData" elements of a "TableDataList" root, in UTF-8; the
     * stream is flushed, not closed.
     */
    public static void writeXMLFileTableDataArray(EmbeddedTableData[] tableDatas, OutputStream out) {
        XMLPrintWriter writer = XMLPrintWriter.create(new OutputStreamWriter(out, StandardCharsets.UTF_8), true);
        writer.startTAG("TableDataList");
        for (EmbeddedTableData tableData : tableDatas) {
            DataCoreXmlUtils.writeXMLTableData(writer, tableData, null);
        }
        writer.end();
        writer.flush();
    }
}
