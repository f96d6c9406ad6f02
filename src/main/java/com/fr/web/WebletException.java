package com.fr.web;

/**
 * Thrown when a weblet can't make its report, e.g. because the template is missing.
 */
public class WebletException extends Exception {

    public WebletException(String message) {
        super(message);
    }

    /**
     * Keeps the cause, so the underlying failure stays in the stack trace.
     */
    public WebletException(String message, Throwable cause) {
        super(message, cause);
    }
}
