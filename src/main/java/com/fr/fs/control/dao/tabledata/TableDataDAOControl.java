package com.fr.fs.control.dao.tabledata;

import com.fr.base.FRContext;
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
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The user source of type 1: users read from a data set. Its settings name the data set and the
 * columns holding each user field; what the platform adds (roles, privileges, favourites) is
 * kept in a store written with the settings into the platform config.
 */
public class TableDataDAOControl implements UserDataControl {

    private static final long serialVersionUID = 1L;

    /** The keys of the user fields, in settings, XML and JSON alike. */
    public static final String USER_NAME = "userName";
    public static final String PASSWORD = "password";
    public static final String REAL_NAME = "name";
    public static final String EMAIL = "email";
    public static final String MOBILE = "mobile";
    public static final String DEPARTMENT = "department";
    public static final String POST = "post";
    public static final String ROLE = "role";

    /**
     * The constructor, parseJSON and readXML fill the columns in this order, and because columns
     * is a LinkedHashMap, createJSON and writeXML write them in this order too. A key added here
     * is read and written everywhere.
     */
    private static final String[] COLUMN_KEYS = {USER_NAME, PASSWORD, REAL_NAME, EMAIL, MOBILE, DEPARTMENT, POST, ROLE};
    private static final String SOURCE_TAG = "TableDataUserSource";
    private static final String STORE_TAG = "TableDataUserStore";

    /**
     * Made lazily by the synchronized getInstance. The public constructor can still make other,
     * separate settings objects.
     */
    private static TableDataDAOControl instance;

    private String tableDataName;
    /** Field key to the index of its column, -1 when the data set has none. */
    private Map<String, Integer> columns = new LinkedHashMap<String, Integer>();
    private PasswordValidator pv;
    private TableDataSyncDB.Store store = new TableDataSyncDB.Store();

    public static synchronized TableDataDAOControl getInstance() {
        if (instance == null) {
            instance = new TableDataDAOControl();
        }
        return instance;
    }

    public TableDataDAOControl() {
        // Every key starts at -1, so all keys are present for getColumnIndex and the writers
        // before any settings are read.
        for (String key : COLUMN_KEYS) {
            columns.put(key, -1);
        }
    }

    public int getControlType() {
        return 1;
    }

    /**
     * Drops what was read of the data set and what the caches hold; the data set is read again
     * when next needed.
     */
    public boolean init() {
        TableDataSyncDB.release();
        FSConfig.getProviderInstance().clearCache();
        return true;
    }

    public String getTableDataName() {
        return tableDataName;
    }

    /**
     * @param key one of the field keys
     * @return the index of the field's column, or -1
     */
    public int getColumnIndex(String key) {
        Integer index = columns.get(key);
        // A key that is not one of COLUMN_KEYS gets -1, the same as a field without a column.
        return index == null ? -1 : index;
    }

    /**
     * @return what the platform keeps about the data set's users
     */
    public TableDataSyncDB.Store getStore() {
        return store;
    }

    public PasswordValidator getPv() {
        // pv stays null until parseJSON or readXML sets it. Falling back to the empty validator
        // here means createJSON always has a validator to start from.
        if (pv == null) {
            pv = PasswordValidator.EMPTY_PASSWORD_VALIDATOR;
        }
        return pv;
    }

    public UserDAO getUserDAO() {
        return TableDataUserDAO.getInstance();
    }

    public CompanyRoleDAO getCompanyRoleDAO() {
        return TableDataCompanyRoleDAO.getInstance();
    }

    public CustomRoleDAO getCustomRoleDAO() {
        return TableDataCustomRoleDAO.getInstance();
    }

    public DepartmentDAO getDepartmentDAO() {
        return TableDataDepartmentDAO.getInstance();
    }

    public PostDAO getPostDAO() {
        return TableDataPostDAO.getInstance();
    }

    public FavoriteNodeDAO getFavoriteNodeDAO() {
        return TableDataFavoriteNodeDAO.getInstance();
    }

    public <T> T getOpenDAO(Class<? extends T> clazz) {
        return (T) StableFactory.getMarkedObject(TableDataDAOControl.class.getName(), clazz);
    }

    /**
     * Reads "dsName", the column index of each field key, and "encrypt" (0 none, 1 the class
     * "myencrypt", else MD5) for passwords.
     */
    public void parseJSON(JSONObject jo) throws Exception {
        // A missing "dsName" leaves the name null, and createJSON and writeXML then leave it out.
        tableDataName = jo.optString("dsName", null);
        for (String key : COLUMN_KEYS) {
            // Every key is set again here. A key absent from the JSON resets its column to -1
            // instead of keeping its old index.
            columns.put(key, jo.optInt(key, -1));
        }
        // A missing "encrypt" means the passwords are checked as they stand, with the empty
        // validator.
        int encrypt = jo.optInt("encrypt", 0);
        if (encrypt == 0) {
            pv = PasswordValidator.EMPTY_PASSWORD_VALIDATOR;
        } else if (encrypt == 1) {
            ClassPasswordValidator cpv = new ClassPasswordValidator();
            // This is the only key read without a default value.
            cpv.setClassName(jo.getString("myencrypt"));
            pv = cpv;
        } else {
            pv = MessageDigestPasswordValidator.MD5_PASSWORD_VALIDATOR;
        }
    }

    public JSONObject createJSON() throws Exception {
        // The validator's own JSON is the base object, so its keys and the column keys share one
        // object. A column key equal to a validator key replaces that key.
        JSONObject jo = getPv().toJSONObject();
        if (tableDataName != null) {
            jo.put("dsName", tableDataName);
        }
        for (Map.Entry<String, Integer> column : columns.entrySet()) {
            jo.put(column.getKey(), column.getValue());
        }
        return jo;
    }

    public void readXML(XMLableReader reader) {
        // Only child nodes are handled. Each of the three tags sets its own part of the settings,
        // and any other tag is ignored.
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        if (SOURCE_TAG.equals(tag)) {
            tableDataName = reader.getAttrAsString("dsName", null);
            for (String key : COLUMN_KEYS) {
                // A missing attribute sets that column to -1.
                columns.put(key, reader.getAttrAsInt(key, -1));
            }
        } else if ("PasswordValidator".equals(tag)) {
            pv = (PasswordValidator) GeneralXMLTools.readXMLable(reader);
        } else if (STORE_TAG.equals(tag)) {
            String text = reader.getElementValue();
            // Blank or missing text keeps the current store.
            if (StringUtils.isNotBlank(text)) {
                try {
                    store = TableDataSyncDB.Store.fromText(text);
                } catch (Exception e) {
                    FRContext.getLogger().error("The platform data of the data set users can't be read: " + e.getMessage(), e);
                }
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(SOURCE_TAG);
        if (tableDataName != null) {
            writer.attr("dsName", tableDataName);
        }
        for (Map.Entry<String, Integer> column : columns.entrySet()) {
            writer.attr(column.getKey(), column.getValue());
        }
        writer.end();
        // The empty validator is not written. On reading, a missing PasswordValidator tag leaves
        // pv unset, and getPv gives the empty one again.
        if (pv != null && pv != PasswordValidator.EMPTY_PASSWORD_VALIDATOR) {
            GeneralXMLTools.writeXMLable(writer, pv, "PasswordValidator");
        }
        try {
            writer.startTAG(STORE_TAG).textNode(store.toText()).end();
        } catch (Exception e) {
            FRContext.getLogger().error("The platform data of the data set users can't be written: " + e.getMessage(), e);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        TableDataDAOControl clone = (TableDataDAOControl) super.clone();
        // Only the columns are copied. The store and pv references are shared with the original,
        // as Object.clone copies fields as they are.
        clone.columns = new LinkedHashMap<String, Integer>(columns);
        return clone;
    }

    /**
     * A column of a table the platform keeps in its config in this mode: its name and the class
     * of its values.
     */
    public static class ColumnColumn implements Serializable {

        private static final long serialVersionUID = 1L;

        private final String name;
        private final Class clazz;

        public ColumnColumn(String name, Class clazz) {
            this.name = name;
            this.clazz = clazz;
        }

        public String getName() {
            return name;
        }

        public Class getClazz() {
            return clazz;
        }
    }
}
