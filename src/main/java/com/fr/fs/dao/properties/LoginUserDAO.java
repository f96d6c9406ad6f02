package com.fr.fs.dao.properties;

import com.fr.fs.base.entity.LoginUser;
import com.fr.fs.dao.PlatformDataAccessObject;

import java.util.Collections;
import java.util.Map;

/**
 * The DAO of the users allowed to log in; a user name is stored once only.
 */
public class LoginUserDAO extends PlatformDataAccessObject {

    private static final LoginUserDAO INSTANCE = new LoginUserDAO();

    private LoginUserDAO() {
    }

    public static LoginUserDAO getInstance() {
        return INSTANCE;
    }

    /**
     * Stores the login user; a new one gets its id, which stays negative when the user name is
     * stored already.
     */
    public void save(LoginUser loginUser) {
        createSession().save(loginUser);
    }

    public boolean saveOrUpdate(LoginUser loginUser) {
        // A null user is refused with false before any session is opened.
        return loginUser != null && createSession().saveOrUpdate(loginUser);
    }

    /**
     * Deletes the login user by its id, or by its user name when it has no id.
     */
    public boolean delete(LoginUser loginUser) {
        if (loginUser == null) {
            return false;
        }
        // An id of 0 or more means the row is known. A negative id, which save leaves when the
        // user name is stored already, falls back to deleting by user name.
        if (loginUser.getId() >= 0) {
            return createSession().deleteByPrimaryKey(LoginUser.class, loginUser.getId());
        }
        if (loginUser.getUsername() == null) {
            return false;
        }
        Map<String, Object> byName = Collections.<String, Object>singletonMap("username", loginUser.getUsername());
        return createSession().deleteByFields(LoginUser.class, byName);
    }
}
