// Stand-in for the report engine's XML file helpers.
package com.fr.base;

import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLWriter;

import java.io.OutputStream;

/**
 * Writes objects as XML files.
 */
public class BaseXMLUtils {

    private BaseXMLUtils() {
    }

    /**
     * Writes the object as a UTF-8 XML document to the stream, then closes the stream.
     */
    public static void writeXMLFile(OutputStream out, XMLWriter writer) {
        try {
            XMLTools.writeOutputStreamXML(writer, out);
        } finally {
            try {
                out.close();
            } catch (java.io.IOException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
    }
}
