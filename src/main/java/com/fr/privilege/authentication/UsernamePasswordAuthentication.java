package com.fr.privilege.authentication;

/**
 * A login by the user name and password the user typed.
 */
public class UsernamePasswordAuthentication extends CommonAuthentication {

    private static final long serialVersionUID = 1L;

    /**
     * Same state as CommonAuthentication; only the type tells this kind apart.
     */
    public UsernamePasswordAuthentication(String userName, String passWord) {
        super(userName, passWord);
    }
}
