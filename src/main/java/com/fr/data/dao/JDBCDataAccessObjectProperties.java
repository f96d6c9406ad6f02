package com.fr.data.dao;

import com.fr.data.impl.JDBCDatabaseConnection;

/**
 * Where a JDBC object store lives and which classes it maps.
 */
public interface JDBCDataAccessObjectProperties {

    /**
     * The connection through which the object store's tables are read and written.
     */
    JDBCDatabaseConnection createDatabaseConnection();

    ObjectTableMapper[] getAllObjTableMappers();
}
