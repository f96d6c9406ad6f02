/*
 * Holds an ordered list of values and moves it to and from XML. writeXML writes each null value as
 * Primitive.NULL, and readXML turns Primitive.NULL back into null, so nulls survive a round trip.
 * Copies, equality and hashing all follow the list's contents in order.
 */
package com.fr.general;

import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.Primitive;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An ordered list of values, as formulas and cell names give several values at once; written to
 * XML as one "O" element per value.
 */
public class FArray implements XMLable, Cloneable, Serializable {

    private static final long serialVersionUID = 1L;

    private ArrayList<Object> list = new ArrayList<Object>();

    public FArray() {
    }

    /**
     * A null collection gives an empty array. The values are added to this object's own list, so
     * later changes to the collection do not show here.
     */
    public FArray(Collection values) {
        if (values != null) {
            list.addAll(values);
        }
    }

    public void add(Object value) {
        list.add(value);
    }

    public int length() {
        return list.size();
    }

    public Object elementAt(int index) {
        return list.get(index);
    }

    /**
     * The values as a new list.
     */
    public List toList() {
        return new ArrayList<Object>(list);
    }

    public void readXML(XMLableReader reader) {
        // Only "O" child nodes add a value; other tags are passed over.
        if (reader.isChildNode() && "O".equals(reader.getTagName())) {
            Object value = GeneralXMLTools.readObject(reader);
            list.add(value == Primitive.NULL ? null : value);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        for (Object value : list) {
            GeneralXMLTools.writeObject(writer, value == null ? Primitive.NULL : value);
        }
    }

    @SuppressWarnings("unchecked")
    public Object clone() throws CloneNotSupportedException {
        FArray cloned = (FArray) super.clone();
        // super.clone alone would share one list, so adding to the copy would also change the
        // original.
        cloned.list = (ArrayList<Object>) list.clone();
        return cloned;
    }

    public boolean equals(Object obj) {
        return obj instanceof FArray && ((FArray) obj).list.equals(list);
    }

    public int hashCode() {
        return list.hashCode();
    }

    /**
     * The values as "[a, b, c]".
     */
    public String toString() {
        return list.toString();
    }
}
