package com.fr.stable.privilege;

/**
 * A login as the stable layer sees it: extension points (such as an HTTP authentication
 * processor) mark it as passed and give it its authorities.
 */
public interface AuthenticationBridge {

    /**
     * @param authenticated whether the login passed
     */
    void setAuthenticated(boolean authenticated);

    /**
     * @param authorities the authorities (roles) the login holds
     */
    void setAuthorities(AuthorityBridge[] authorities);
}
