package com.fr.fs.control;

import com.fr.fs.control.dao.hsqldb.HSQLDBDAOControl;
import com.fr.fs.control.dao.tabledata.TableDataDAOControl;

/**
 * Gives the user data source of a type as stored in the platform config.
 */
public class UserDataControlFactory {

    /**
     * Not instantiable; create is the only way in.
     */
    private UserDataControlFactory() {
    }

    /**
     * @param type 1 for the data set of users, anything else for the built-in database
     * @return the source (its single instance)
     */
    public static UserDataControl create(int type) {
        // Any type other than 1, including 0 or an unknown value, falls back to the built-in
        // database.
        if (type == 1) {
            return TableDataDAOControl.getInstance();
        }
        return HSQLDBDAOControl.getInstance();
    }
}
