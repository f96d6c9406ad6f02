package com.fr.stable.xml;

/**
 * A readable holder: subclasses read an element and keep the result in {@link #obj}.
 */
public abstract class XMLObject implements XMLReadable {

    /**
     * The object read so far.
     */
    protected Object obj;

    /**
     * getObject returns this starting value until a subclass replaces it.
     */
    public XMLObject(Object obj) {
        this.obj = obj;
    }

    public Object getObject() {
        return obj;
    }
}
