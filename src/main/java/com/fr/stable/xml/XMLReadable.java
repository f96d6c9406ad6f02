package com.fr.stable.xml;

/**
 * An object that reads itself from an XML element.
 */
public interface XMLReadable {

    /**
     * Called once on the element itself ({@link XMLableReader#isAttr()}) and then once for each
     * child element ({@link XMLableReader#isChildNode()}).
     *
     * @param reader the reader, standing on the element or child being read
     */
    void readXML(XMLableReader reader);
}
