/*
 * Turns a platform user's info into a login by passing its user name and password to the common
 * authentication, and keeps the whole info for getUserInfo.
 */
package com.fr.fs.privilege.entity;

import com.fr.fs.base.entity.UserInfo;
import com.fr.fs.privilege.auth.FSAuthentication;
import com.fr.privilege.authentication.CommonAuthentication;

/**
 * A login to the platform by one of the platform's users.
 */
public class DaoFSAuthentication extends CommonAuthentication implements FSAuthentication {

    private static final long serialVersionUID = 1L;

    private final UserInfo userInfo;

    public DaoFSAuthentication(UserInfo userInfo) {
        // userInfo must not be null, because it is read before the field is set.
        super(userInfo.getUsername(), userInfo.getPassword());
        this.userInfo = userInfo;
    }

    @Override
    public UserInfo getUserInfo() {
        return userInfo;
    }
}
