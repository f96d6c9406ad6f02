package com.fr.performance.dao;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

/**
 * Reads serialized objects from a stream that has no stream header, as a file does that objects
 * were appended to by a writer that leaves the header out.
 */
public class NoHeaderObjectInputStream extends ObjectInputStream {

    public NoHeaderObjectInputStream(InputStream in) throws IOException {
        // The superclass constructor calls readStreamHeader, so the override below already applies
        // here.
        super(in);
    }

    /**
     * Reading a header here would take the first object's bytes as one and fail.
     */
    @Override
    protected void readStreamHeader() {
        // there is no header to read
    }
}
