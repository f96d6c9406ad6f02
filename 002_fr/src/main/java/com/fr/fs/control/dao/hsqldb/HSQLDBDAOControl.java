/*
 * Holds the password validator for the HSQLDB-backed user store and hands out the DAO singletons
 * used to read and change users, roles, departments, posts and favorite nodes. The validator is
 * set from JSON through parseJSON, or from XML through readXML, and it is written back by
 * createJSON and writeXML. HSQLUserDAO reads it through getInstance().getPv() when it checks a
 * login, so the validator chosen here decides how stored passwords are compared.
 */
package com.fr.fs.control.dao.hsqldb;

import com.fr.fs.FSConfig;
import com.fr.fs.cache.tabledata.TableDataSyncDB;
import com.fr.fs.control.UserDataControl;
import com.fr.fs.control.dao.CompanyRoleDAO;
import com.fr.fs.control.dao.CustomRoleDAO;
import com.fr.fs.control.dao.DepartmentDAO;
import com.fr.fs.control.dao.FavoriteNodeDAO;
import com.fr.fs.control.dao.PostDAO;
import com.fr.fs.control.dao.UserDAO;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONObject;
import com.fr.privilege.providers.dao.ClassPasswordValidator;
import com.fr.privilege.providers.dao.MessageDigestPasswordValidator;
import com.fr.privilege.providers.dao.PasswordValidator;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public class HSQLDBDAOControl implements UserDataControl {

    private static final long serialVersionUID = 3789717489139819038L;
    /**
     * Created on the first getInstance call and reused afterwards; login checks in HSQLUserDAO
     * read the validator from this instance.
     */
    private static HSQLDBDAOControl hc;

    public HSQLDBDAOControl() {
    }

    public static HSQLDBDAOControl getInstance() {
        if (hc == null) {
            hc = new HSQLDBDAOControl();
        }

        return hc;
    }

    /**
     * Falls back to the empty validator and stores it in the field, so every later getPv call and
     * writeXML see the same non-null object.
     */
    public PasswordValidator getPv() {
        if (pv == null) {
            pv = PasswordValidator.EMPTY_PASSWORD_VALIDATOR;
        }
        return pv;
    }

    public void setPv(PasswordValidator pv) {
        this.pv = pv;
    }

    public int getControlType() {
        return 0;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Maps the "encrypt" number to a validator: 0 gives the empty validator, 1 gives a class
     * validator whose class name comes from "myencrypt", and any other value, such as 2, gives
     * MD5. A missing key also gives the empty validator.
     */
    public void parseJSON(JSONObject jo) throws Exception {
        if (jo.has("encrypt")) {
            int encryptType = jo.getInt("encrypt");
            if (encryptType == 0) {
                this.setPv(PasswordValidator.EMPTY_PASSWORD_VALIDATOR);
            } else if (encryptType == 1) {
                ClassPasswordValidator cpv = new ClassPasswordValidator();
                cpv.setClassName(jo.getString("myencrypt"));
                this.setPv(cpv);
            } else {
                this.setPv(MessageDigestPasswordValidator.MD5_PASSWORD_VALIDATOR);
            }
        } else {
            this.setPv(PasswordValidator.EMPTY_PASSWORD_VALIDATOR);
        }
    }

    /**
     * Goes through getPv, so when no validator was ever set this serialises the empty validator
     * rather than failing on null.
     */
    public JSONObject createJSON() throws Exception {
        return this.getPv().toJSONObject();
    }

    /**
     * Replaces the validator only when the reader is on a PasswordValidator child node; other tags
     * leave the current value unchanged.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && reader.getTagName().equals("PasswordValidator")) {
            pv = (PasswordValidator) GeneralXMLTools.readXMLable(reader);
        }
    }

    /**
     * Reads the field directly rather than calling getPv, so nothing is written while the
     * validator is unset.
     */
    public void writeXML(XMLPrintWriter writer) {
        if (pv != null) {
            GeneralXMLTools.writeXMLable(writer, pv, "PasswordValidator");
        }
    }

    public CompanyRoleDAO getCompanyRoleDAO() {
        return HSQLCompanyRoleDAO.getInstance();
    }

    public CustomRoleDAO getCustomRoleDAO() {
        return HSQLCustomRoleDAO.getInstance();
    }

    public UserDAO getUserDAO() {
        return HSQLUserDAO.getInstance();
    }

    /**
     * Drops the synced table-data cache and the provider cache so they are rebuilt from the
     * database; this path always reports success.
     */
    public boolean init() {
        //1. 注销cache.
        TableDataSyncDB.release();
        //2. 清空provider的cache.
        FSConfig.getProviderInstance().clearCache();

        return true;
    }

    public FavoriteNodeDAO getFavoriteNodeDAO() {
        return HSQLFavoriteNodeDAO.getInstance();
    }

    public DepartmentDAO getDepartmentDAO() {
        return HSQLDepartmentDAO.getInstance();
    }

    public PostDAO getPostDAO() {
        return HSQLPostDAO.getInstance();
    }

    private PasswordValidator pv;


    /**
     * Returns whatever object was registered under this class's name for the given type, with an
     * unchecked cast to T.
     */
    public <T> T getOpenDAO(Class<? extends T> clazz) {
        return (T) StableFactory.getMarkedObject(HSQLDBDAOControl.class.getName(), clazz);
    }
}
