/*
 * Keeps a data set's declared parameters and carries them through XML, copying and comparison.
 * readXML rebuilds the array from a Parameters element, writeXML writes it back in the same shape,
 * clone gives the copy its own array, and equals compares those arrays.
 */
package com.fr.data;

import com.fr.base.Parameter;
import com.fr.base.TableData;
import com.fr.general.ComparatorUtils;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the data sets that take parameters: keeps the declared parameters with their default
 * values and saves them as a Parameters element.
 */
public abstract class AbstractParameterTableData implements TableData {

    /**
     * The declared parameters; null until declared or read.
     */
    protected ParameterProvider[] parameters;

    /**
     * Only a child node named Parameters is handled. Its Parameter children are read in document
     * order into new Parameter objects, and the result replaces any earlier array rather than
     * adding to it.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Parameters".equals(reader.getTagName())) {
            final List<ParameterProvider> list = new ArrayList<ParameterProvider>();
            reader.readXMLObject(child -> {
                if (child.isChildNode() && "Parameter".equals(child.getTagName())) {
                    list.add(child.readXMLObject(new Parameter()));
                }
            });
            parameters = list.toArray(new ParameterProvider[0]);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // A null or empty array writes no element at all.
        if (parameters == null || parameters.length == 0) {
            return;
        }
        writer.startTAG("Parameters");
        for (ParameterProvider parameter : parameters) {
            // Parameters that aren't XMLable are skipped, so they are lost after a write and a
            // later read.
            if (parameter instanceof XMLable) {
                writer.startTAG("Parameter");
                ((XMLable) parameter).writeXML(writer);
                writer.end();
            }
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        AbstractParameterTableData cloned = (AbstractParameterTableData) super.clone();
        // Parameter entries are cloned and others are shared; the new array keeps changes to the
        // clone's array out of this one.
        if (parameters != null) {
            cloned.parameters = new ParameterProvider[parameters.length];
            for (int i = 0; i < parameters.length; i++) {
                ParameterProvider parameter = parameters[i];
                cloned.parameters[i] = parameter instanceof Parameter ? (Parameter) ((Parameter) parameter).clone() : parameter;
            }
        }
        return cloned;
    }

    public boolean equals(Object obj) {
        return obj instanceof AbstractParameterTableData
                && ComparatorUtils.equals(parameters, ((AbstractParameterTableData) obj).parameters);
    }

    public int hashCode() {
        return getClass().hashCode();
    }
}
