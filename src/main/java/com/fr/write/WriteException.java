package com.fr.write;

/**
 * Thrown when writing a filled-in report's data (to its cells or to a database) fails.
 */
public class WriteException extends Exception {

    /**
     * Kept fixed, so a serialized exception reads back while its fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    public WriteException(String message) {
        super(message);
    }

    public WriteException(String message, Throwable cause) {
        super(message, cause);
    }
}
