package com.fr.data.load;

/**
 * Thrown when a lazily run job fails.
 */
public class LazyExecutionException extends Exception {

    private static final long serialVersionUID = 1L;

    public LazyExecutionException(String message) {
        super(message);
    }

    public LazyExecutionException(String message, Throwable cause) {
        super(message, cause);
    }
}
