/*
 * A checked exception that callers must catch or declare, carrying a message and optionally the
 * failure that caused it.
 */
package com.fr.stable;

/**
 * Thrown when evaluating a formula fails.
 */
public class UtilEvalError extends Exception {

    private static final long serialVersionUID = 1L;

    public UtilEvalError(String message) {
        super(message);
    }

    /**
     * Keeping the cause lets the stack trace show the failure underneath.
     */
    public UtilEvalError(String message, Throwable cause) {
        super(message, cause);
    }
}
