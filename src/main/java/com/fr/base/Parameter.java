/*
 * Pairs a name with a value and reads and writes them as an Attributes element and an O element.
 * It also converts other ParameterProvider objects into this type. Cloning copies a Formula value,
 * so a clone can change its formula without touching the original. Equality needs the same class,
 * name and value, while the hash uses the name alone.
 */
package com.fr.base;

import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * A named parameter and its value, which may be a formula.
 */
public class Parameter implements ParameterProvider, XMLable, Serializable {

    private String name;
    private Object value;

    public Parameter() {
        this("", null);
    }

    public Parameter(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    /**
     * Turns providers into parameters: a provider that is a parameter is kept, any other is copied.
     *
     * @return the parameters, empty for a null array
     */
    public static Parameter[] providers2Parameter(ParameterProvider[] providers) {
        if (providers == null) {
            return new Parameter[0];
        }
        Parameter[] parameters = new Parameter[providers.length];
        for (int i = 0; i < providers.length; i++) {
            ParameterProvider provider = providers[i];
            // A Parameter or a null entry goes into the result as the same object, not a copy, so
            // later changes to it also show in the caller's array.
            if (provider instanceof Parameter || provider == null) {
                parameters[i] = (Parameter) provider;
            } else {
                parameters[i] = new Parameter(provider.getName(), provider.getValue());
            }
        }
        return parameters;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * Reads the name from the Attributes element and the value from the O element.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Attributes".equals(tagName)) {
                this.name = reader.getAttrAsString("name", "");
            } else if ("O".equals(tagName)) {
                this.value = GeneralXMLTools.readObject(reader);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // A null name is written as an empty name attribute, so reading it back gives "" rather
        // than null.
        writer.startTAG("Attributes").attr("name", name == null ? "" : name).end();
        GeneralXMLTools.writeObject(writer, value);
    }

    public Object clone() throws CloneNotSupportedException {
        Parameter cloned = (Parameter) super.clone();
        // Only Formula values are copied; any other value object is shared by the original and the
        // clone.
        if (value instanceof Formula) {
            cloned.value = ((Formula) value).clone();
        }
        return cloned;
    }

    public boolean equals(Object obj) {
        // The class check keeps a Parameter from equalling a subclass instance with the same name
        // and value, so equals stays symmetric.
        return obj instanceof Parameter && obj.getClass() == this.getClass()
                && ComparatorUtils.equals(name, ((Parameter) obj).name)
                && ComparatorUtils.equals(value, ((Parameter) obj).value);
    }

    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    public String toString() {
        return name + "=" + value;
    }
}
