package com.fr.privilege.authentication;

/**
 * A login that stands for roles rather than a user: its user name holds the role names joined
 * by "&&".
 */
public class RoleAuthentication extends CommonAuthentication {

    private static final long serialVersionUID = 1L;

    /**
     * @param roleNames the role names joined by "&&"
     */
    public RoleAuthentication(String roleNames) {
        // No password: the login is named by its roles, not proven by credentials.
        super(roleNames, null);
    }
}
