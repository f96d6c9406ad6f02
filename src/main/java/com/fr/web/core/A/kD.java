package com.fr.web.core.A;

/**
 * A refused or failed request of the remote designer.
 */
public class kD extends Exception {

    public kD(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause.
     */
    public kD(String message, Throwable cause) {
        super(message, cause);
    }
}
