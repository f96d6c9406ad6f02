package com.fr.base;

import com.fr.data.impl.DBTableData;
import com.fr.general.data.DataModel;

/**
 * Creates the data models of database data sets, so a report's calculation can share or reuse the
 * data model of a query.
 */
public interface DataModelCreator {

    /**
     * @param tableData the data set
     * @param sql       its query with the parameters filled in
     */
    DataModel createDBDataModel(DBTableData tableData, String sql);
}
