package com.fr.stable.xml;

/**
 * Finds the writer for a plain value.
 */
public interface ObjectXMLWriterFinder {

    /**
     * Returns the writer that writes the given value.
     *
     * @param o the value
     * @return its writer
     */
    ObjectXMLWriter as(Object o);
}
