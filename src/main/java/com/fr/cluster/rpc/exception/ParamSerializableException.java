package com.fr.cluster.rpc.exception;

/**
 * Thrown when an argument of a remote call can't be serialized.
 */
public class ParamSerializableException extends Exception {

    /**
     * Exceptions are Serializable; a fixed id keeps the serialized form stable.
     */
    private static final long serialVersionUID = 1L;

    public ParamSerializableException(String message) {
        super(message);
    }
}
