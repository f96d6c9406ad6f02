package com.fr.fs.privilege.auth;

/**
 * The outcome of checking a platform login.
 */
public interface AuthenticateResult {

    /**
     * @return whether the login passed
     */
    boolean success();

    /**
     * @return the platform login made, or null when the login failed
     */
    FSAuthentication getFSAuthentication();
}
