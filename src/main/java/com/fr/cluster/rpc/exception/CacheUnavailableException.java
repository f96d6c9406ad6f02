package com.fr.cluster.rpc.exception;

/**
 * Thrown when the local copy of a remote object can't be used for a call.
 */
public class CacheUnavailableException extends Exception {

    /**
     * Exceptions are Serializable; a fixed id keeps the serialized form stable.
     */
    private static final long serialVersionUID = 1L;

    public CacheUnavailableException(String message) {
        super(message);
    }
}
