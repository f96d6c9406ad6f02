package com.fr.schedule.output;

/**
 * A mail of a scheduled task could not be sent.
 */
public class EmailException extends Exception {

    private static final long serialVersionUID = 1L;

    public EmailException(String message) {
        super(message);
    }

    /**
     * The cause's message becomes this exception's message; a null cause gives a null message.
     */
    public EmailException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
    }
}
