package com.fr.privilege.providers;

import com.fr.privilege.Authentication;
import com.fr.stable.xml.XMLable;

import java.io.Serializable;

/**
 * Checks logins; the one in use is kept in privilege.xml.
 */
public interface AuthenticationProvider extends XMLable, Serializable {

    /**
     * Checks the login and, when it passes, marks it authenticated and gives it its authorities.
     *
     * @param au the login to check
     * @return whether the login passed
     * @throws Exception if the users can't be read
     */
    boolean authenticate(Authentication au) throws Exception;

    /**
     * @return whether the provider gives detailed authorities of its own
     */
    boolean isDetailAuthority();
}
