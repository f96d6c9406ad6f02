/*
 * A login result that always fails and carries no login; toString gives back the reason message
 * exactly as it was passed in.
 */
package com.fr.fs.privilege.auth;

/**
 * A platform login that failed, with the reason.
 */
public class FailResult implements AuthenticateResult {

    private final String message;

    public FailResult(String message) {
        this.message = message;
    }

    @Override
    public boolean success() {
        return false;
    }

    @Override
    public FSAuthentication getFSAuthentication() {
        return null;
    }

    @Override
    public String toString() {
        return message;
    }
}
