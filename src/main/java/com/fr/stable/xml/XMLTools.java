package com.fr.stable.xml;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

/**
 * Reads XML streams into readable objects and writes writable objects to streams.
 */
public class XMLTools {

    private XMLTools() {
    }

    /**
     * Reads an XML stream into the readable, then closes the stream. A null stream, or one
     * holding only whitespace, reads nothing.
     *
     * @param readable the object to fill in
     * @param in       the XML stream
     * @throws Exception if the stream can't be read or is not well-formed XML
     */
    public static void readInputStreamXML(XMLReadable readable, InputStream in) throws Exception {
        if (in == null) {
            return;
        }
        // The reader reads the whole stream and closes it; it returns null for a blank stream,
        // which then reads nothing.
        XMLableReader reader = XMLableReader.createXMLableReader(in);
        if (reader != null) {
            reader.readXMLObject(readable);
        }
    }

    /**
     * Writes the writable as a UTF-8 XML document with a declaration, then flushes the stream.
     * The stream stays open.
     *
     * @param writable the object to write
     * @param out      the stream
     */
    public static void writeOutputStreamXML(XMLWriter writable, OutputStream out) {
        // The writer is flushed but never closed, which keeps out open; without the flush, text
        // held in the OutputStreamWriter's buffer could be lost.
        XMLPrintWriter writer = XMLPrintWriter.create(new OutputStreamWriter(out, StandardCharsets.UTF_8), true);
        writable.writeXML(writer);
        writer.flush();
    }
}
