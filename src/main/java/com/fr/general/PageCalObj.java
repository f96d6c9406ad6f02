package com.fr.general;

import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * A cell value that is worked out only when the pages are laid out (such as a page number): it
 * holds the object to work out, written to XML as one "O" element.
 */
public class PageCalObj implements XMLable, Cloneable {

    private Object object;

    public PageCalObj(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }


    public void readXML(XMLableReader reader) {
        // Only a child "O" element is read; other tags leave the object as it was.
        if (reader.isChildNode() && "O".equals(reader.getTagName())) {
            object = GeneralXMLTools.readObject(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        GeneralXMLTools.writeObject(writer, object);
    }

    /**
     * Shallow: the copy shares the same object.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String toString() {
        // Gives "null" when there is no object.
        return String.valueOf(object);
    }
}
