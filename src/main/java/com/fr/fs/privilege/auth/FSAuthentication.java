package com.fr.fs.privilege.auth;

import com.fr.fs.base.entity.UserInfo;
import com.fr.privilege.Authentication;

/**
 * A login to the platform, kept in the session; knows the platform user it belongs to.
 */
public interface FSAuthentication extends Authentication {

    /**
     * @return the id, name and password of the user who logged in
     */
    UserInfo getUserInfo();
}
