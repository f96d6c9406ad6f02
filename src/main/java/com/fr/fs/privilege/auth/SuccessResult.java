package com.fr.fs.privilege.auth;

/**
 * A platform login that passed, with the login made.
 */
public class SuccessResult implements AuthenticateResult {

    private final FSAuthentication authentication;

    public SuccessResult(FSAuthentication authentication) {
        this.authentication = authentication;
    }

    @Override
    public boolean success() {
        return true;
    }

    @Override
    public FSAuthentication getFSAuthentication() {
        // success() is always true here, whatever login was passed in, null included.
        return authentication;
    }
}
