package com.fr.fs.auth;

import com.fr.privilege.authentication.CommonAuthentication;
import com.fr.stable.xml.XMLable;

import java.io.Serializable;

/**
 * Who vouches for a platform login before the platform's own check: the platform alone, or an
 * outside service. Kept in the platform's configuration.
 */
public interface AuthenticateObjectType extends XMLable, Serializable {

    /**
     * @param auth the login by user name and password
     * @return whether the login passed this check
     * @throws Exception if the check can't be done
     */
    boolean authentication(CommonAuthentication auth) throws Exception;

    /**
     * @return whether a login this type passed needs no password check by the platform
     */
    boolean authenticationWithoutPassword();

    /**
     * @return the kind of check, as the clients know it
     */
    int markType();
}
