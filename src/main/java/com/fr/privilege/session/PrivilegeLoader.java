package com.fr.privilege.session;

import com.fr.general.FArray;

/**
 * What a login brings into the session: the user's name, roles, and departments and posts.
 */
public interface PrivilegeLoader {

    /**
     * @return the name of the user who logged in
     */
    String getUserName();

    /**
     * @return the names of the user's roles
     */
    FArray getRoles();

    /**
     * @return the user's departments and posts
     */
    FArray getDepartmentAndPost();
}
