package com.fr.performance.dao;

import com.fr.general.FRLogger;

import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * Reads performance records saved as serialized objects. The stream is closed at its end.
 */
public class SerializerInfoReader<T> implements InfoReader<T> {

    private ObjectInputStream input;

    /**
     * @param input the records, may be null (then there are none)
     */
    public void setInput(ObjectInputStream input) {
        this.input = input;
    }

    @SuppressWarnings("unchecked")
    public T read() {
        if (input == null) {
            return null;
        }
        try {
            return (T) input.readObject();
        } catch (EOFException end) {
            close();
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            close();
        }
        return null;
    }

    private void close() {
        try {
            input.close();
        } catch (IOException ignored) {
            // nothing more is read anyway
        }
        // Dropped so later calls return null at once.
        input = null;
    }
}
