package com.fr.general.data;

/**
 * Raised when the rows or columns of a data model can't be read.
 */
public class TableDataException extends Exception {

    private static final long serialVersionUID = 1L;

    public TableDataException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying exception as the cause, so it shows in the stack trace.
     */
    public TableDataException(String message, Throwable cause) {
        super(message, cause);
    }
}
