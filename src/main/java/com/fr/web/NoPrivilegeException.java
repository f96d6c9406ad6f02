package com.fr.web;

/**
 * Thrown when the current user may not do what the request asks.
 */
public class NoPrivilegeException extends Exception {

    /**
     * Always carries the same fixed message and no cause.
     */
    public NoPrivilegeException() {
        super("No privilege");
    }
}
