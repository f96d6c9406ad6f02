/*
 * Holds a parameter whose name and value come from Parameter, plus an ordered list of field names.
 * The field names are written to XML as a Fields element with one Field child per name, after the
 * parent's elements. The array is never null and is copied on get, set and clone, so no caller
 * shares it with this object.
 */
package com.fr.base;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * A parameter whose value is given by several fields, each named.
 */
public class MultiFieldParameter extends Parameter {

    /**
     * Never null, because setFieldNames turns null into an empty array.
     */
    private String[] fieldNames = new String[0];

    public MultiFieldParameter() {
        super();
    }

    public String[] getFieldNames() {
        return fieldNames.clone();
    }

    public void setFieldNames(String[] fieldNames) {
        this.fieldNames = fieldNames == null ? new String[0] : fieldNames.clone();
    }

    /**
     * Reads the name and value as a parameter, and the fields from a Fields element holding one
     * Field element for each.
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // Acts only when the reader is on a Fields child; every other tag is left to the parent's
        // reading above.
        if (reader.isChildNode() && "Fields".equals(reader.getTagName())) {
            final List<String> names = new ArrayList<String>();
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader fieldReader) {
                    if (fieldReader.isChildNode() && "Field".equals(fieldReader.getTagName())) {
                        // A Field without a name attribute adds an empty name, and duplicate names
                        // are kept in order.
                        names.add(fieldReader.getAttrAsString("name", ""));
                    }
                }
            });
            this.fieldNames = names.toArray(new String[names.size()]);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("Fields");
        for (String fieldName : fieldNames) {
            writer.startTAG("Field").attr("name", fieldName).end();
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        MultiFieldParameter cloned = (MultiFieldParameter) super.clone();
        cloned.fieldNames = fieldNames.clone();
        return cloned;
    }
}
