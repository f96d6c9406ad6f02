package com.fr.fs.base.entity;

import com.fr.data.dao.DAOBean;

/**
 * A user allowed to log in under the licence's user limits; loginType is a bit mask,
 * 1 for the platform on PC and 2 for mobile.
 */
public class LoginUser extends DAOBean {

    private static final long serialVersionUID = 1L;

    /**
     * username is unique in FR_FS_LOGINUSER, so each user has one row.
     */
    private String username;
    /**
     * Test single bits with & rather than ==. A value of 3 means both PC (1) and mobile (2).
     */
    private int loginType;

    public LoginUser() {
    }

    public LoginUser(String username, int loginType) {
        this.username = username;
        this.loginType = loginType;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String toString() {
        return "LoginUser[" + username + ", " + loginType + "]";
    }
}
