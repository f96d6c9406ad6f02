package com.fr.cluster.rpc.exception;

/**
 * Thrown when a remote object has no local copy yet, so the call must go to the remote node.
 */
public class SkeletonIsNullException extends Exception {

    /**
     * Exceptions are Serializable; a fixed id keeps the serialized form stable.
     */
    private static final long serialVersionUID = 1L;

    public SkeletonIsNullException(String message) {
        super(message);
    }
}
