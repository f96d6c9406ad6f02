package com.fr.fs.privilege.base;

import com.fr.general.FArray;
import com.fr.privilege.session.PrivilegeLoader;

import java.io.Serializable;

/**
 * What a platform login brings into the session: the user's name, the names of its roles, and
 * its departments and posts.
 */
public class FServicePrivilegeLoader implements PrivilegeLoader, Serializable {

    private static final long serialVersionUID = 1L;

    private final String userName;
    private final FArray roles;
    private final FArray departmentAndPost;

    public FServicePrivilegeLoader(String userName, FArray roles, FArray departmentAndPost) {
        this.userName = userName;
        // Null roles or departments become empty arrays, so the getters never return null for
        // them. Arrays passed in are kept as given.
        this.roles = roles == null ? new FArray() : roles;
        this.departmentAndPost = departmentAndPost == null ? new FArray() : departmentAndPost;
    }

    @Override
    public String getUserName() {
        return userName;
    }

    @Override
    public FArray getRoles() {
        return roles;
    }

    @Override
    public FArray getDepartmentAndPost() {
        return departmentAndPost;
    }
}
