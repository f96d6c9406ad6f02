package com.fr.stable.xml;

/**
 * Writes one plain value as XML, naming its type so a tokenizer can read it back.
 */
public interface ObjectXMLWriter extends XMLWriter {

    /**
     * Returns the type name written in the "t" attribute, or null for a string.
     */
    String type();

    /**
     * Returns the class name written in the "class" attribute, or null for none.
     */
    String className();
}
