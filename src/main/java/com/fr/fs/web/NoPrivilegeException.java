package com.fr.fs.web;

/**
 * Thrown by the platform's services when the current user may not do what the request asks.
 * It is a {@link com.fr.web.NoPrivilegeException}, so the dispatcher answers it with "forbidden".
 */
public class NoPrivilegeException extends com.fr.web.NoPrivilegeException {

    private static final long serialVersionUID = 1L;

    /**
     * Carries no message and no cause.
     */
    public NoPrivilegeException() {
        super();
    }
}
