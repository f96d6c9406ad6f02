package com.fr.fs.control;

import com.fr.fs.control.dao.CompanyRoleDAO;
import com.fr.fs.control.dao.CustomRoleDAO;
import com.fr.fs.control.dao.DepartmentDAO;
import com.fr.fs.control.dao.FavoriteNodeDAO;
import com.fr.fs.control.dao.PostDAO;
import com.fr.fs.control.dao.UserDAO;
import com.fr.json.JSONObject;
import com.fr.privilege.providers.dao.PasswordValidator;
import com.fr.stable.xml.XMLable;

import java.io.Serializable;

/**
 * Where the platform's users, departments, posts, roles and favourites come from: the built-in
 * database (type 0) or a data set of users (type 1). The platform config keeps one, stored under
 * its type.
 */
public interface UserDataControl extends XMLable, Serializable {

    /**
     * @return 0 for the built-in database, 1 for a data set of users
     */
    int getControlType();

    /**
     * Makes this the source in use: drops what the caches hold of the former one.
     *
     * @return whether the source is ready
     */
    boolean init();

    /**
     * @return how user passwords are checked and encoded
     */
    PasswordValidator getPv();

    /**
     * Every getter returns this source's own DAO. Read them from the source stored in the platform
     * config, since a DAO of another source works on that source's data.
     */
    UserDAO getUserDAO();

    CompanyRoleDAO getCompanyRoleDAO();

    CustomRoleDAO getCustomRoleDAO();

    DepartmentDAO getDepartmentDAO();

    PostDAO getPostDAO();

    /**
     * Favourites belong to the source too, so switching sources also changes where favourite nodes
     * are read and written.
     */
    FavoriteNodeDAO getFavoriteNodeDAO();

    /**
     * @return the DAO a plugin registered for this source under the class, or null
     */
    <T> T getOpenDAO(Class<? extends T> clazz);

    /**
     * Sets the source from the settings page's JSON.
     */
    void parseJSON(JSONObject jo) throws Exception;

    /**
     * @return the source's settings as JSON for the settings page
     */
    JSONObject createJSON() throws Exception;
}
