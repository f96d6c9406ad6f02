package com.fr.privilege;

import com.fr.stable.privilege.AuthenticationBridge;
import com.fr.stable.privilege.AuthorityBridge;

import java.io.Serializable;

/**
 * A login being checked or already checked: who (principal), with what proof (credentials),
 * whether it passed, its authorities and whether it is the root manager.
 */
public interface Authentication extends AuthenticationBridge, Serializable {

    /**
     * The user, usually the user name.
     */
    Object getPrincipal();

    /**
     * The proof of identity, usually the password.
     */
    Object getCredentials();

    /**
     * Set by AuthenticationProvider.authenticate when the login passes; a new CommonAuthentication
     * starts false.
     */
    void setAuthenticated(boolean authenticated);

    /**
     * Never null in CommonAuthentication, which stores an empty array in place of null.
     */
    AuthorityBridge[] getAuthorities();

    void setAuthorities(AuthorityBridge[] authorities);

    boolean isRoot();

    void setRoot(boolean root);
}
