package com.fr.stable.xml;

/**
 * Turns an element written for a plain value back into the Java object.
 */
public interface ObjectTokenizer {

    /**
     * Reads the value of the reader's current element.
     *
     * @param reader          the reader, standing on the element
     * @param includeFormula  whether text starting with "=" becomes a formula
     * @param tagName         the type name the element was written with (its "t" attribute)
     * @param nodeThreadLocal per-thread state of the caller, may be null
     * @return the object read, or null if the type is unknown
     */
    Object tokenizerObject(XMLableReader reader, boolean includeFormula, String tagName, ThreadLocal nodeThreadLocal);
}
