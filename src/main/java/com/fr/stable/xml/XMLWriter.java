package com.fr.stable.xml;

/**
 * An object that writes itself as XML.
 */
public interface XMLWriter {

    /**
     * Writes this object's elements to the writer.
     *
     * @param writer the XML writer
     */
    void writeXML(XMLPrintWriter writer);
}
