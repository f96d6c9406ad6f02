package com.fr.stable.privilege;

/**
 * A granted authority (a role) as the stable layer sees it: just its name.
 */
public interface AuthorityBridge {

    /**
     * @return the name of the authority, usually a role name
     */
    String getName();
}
