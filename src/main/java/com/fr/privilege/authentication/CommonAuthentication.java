/*
 * Holds a login by user name and password together with the result of checking it. A provider
 * reads the name and password through getPrincipal and getCredentials, then records through the
 * setters whether the login passed, its authorities and the root flag.
 */
package com.fr.privilege.authentication;

import com.fr.privilege.Authentication;
import com.fr.stable.privilege.AuthorityBridge;

/**
 * A login by user name and password, with what checking it found: whether it passed, its
 * authorities and whether it is the root manager.
 */
public class CommonAuthentication implements Authentication {

    private static final long serialVersionUID = 1L;

    /**
     * One shared empty array stands for no authorities, so getAuthorities never returns null,
     * whether before any authorities are set or after null is set.
     */
    private static final AuthorityBridge[] NO_AUTHORITIES = new AuthorityBridge[0];

    private final String userName;
    private final String passWord;
    private boolean authenticated;
    private AuthorityBridge[] authorities = NO_AUTHORITIES;
    private boolean root;

    /**
     * The name and password are fixed here; only the check results can change later.
     */
    public CommonAuthentication(String userName, String passWord) {
        this.userName = userName;
        this.passWord = passWord;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassWord() {
        return passWord;
    }

    @Override
    public Object getPrincipal() {
        return userName;
    }

    @Override
    public Object getCredentials() {
        return passWord;
    }

    @Override
    public void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }

    @Override
    public AuthorityBridge[] getAuthorities() {
        return authorities;
    }

    @Override
    public void setAuthorities(AuthorityBridge[] authorities) {
        this.authorities = authorities == null ? NO_AUTHORITIES : authorities;
    }

    @Override
    public boolean isRoot() {
        return root;
    }

    @Override
    public void setRoot(boolean root) {
        this.root = root;
    }
}
