package com.fr.base.platform.msg;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dml.Table;
import com.fr.data.dao.JDBCDataAccessObjectProperties;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.impl.JDBCDatabaseConnection;

/**
 * The platform's message store: messages in table fr_message of the embedded HSQLDB database
 * "messagedb" of the current environment. The start registers it with MessageHelper under KEY.
 */
public class DefaultMessageDataAccessObject extends GeneralMessageDataAccessObject {

    public static final String KEY = "platform";

    public Class getDBClass() {
        return Message.class;
    }

    public Table getTable() {
        return new Table("fr_message");
    }

    public JDBCDataAccessObjectProperties createDataAccessObjectProperties() {
        return new JDBCDataAccessObjectProperties() {
            public JDBCDatabaseConnection createDatabaseConnection() {
                return DBUtils.getEmbeddedDB("messagedb", 5);
            }

            public ObjectTableMapper[] getAllObjTableMappers() {
                return new ObjectTableMapper[]{getObjectTableMapper()};
            }
        };
    }
}
