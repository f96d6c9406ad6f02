package com.fr.base;

import com.fr.data.impl.DBTableData;
import com.fr.general.data.DataModel;

/**
 * Where database data sets get their data models: from the creator of the sheet being calculated
 * by the current thread, if it set one, otherwise a model of their own.
 */
public class SynchronizedLiveDataModelUtils {

    /**
     * One creator per thread. A pooled thread keeps its creator until it is set to null.
     */
    private static final ThreadLocal<DataModelCreator> SHEET_EXECUTOR = new ThreadLocal<DataModelCreator>();

    private SynchronizedLiveDataModelUtils() {
    }

    /**
     * @return the data model creator of the sheet the current thread calculates, or null
     */
    public static DataModelCreator getSheetExecutor() {
        return SHEET_EXECUTOR.get();
    }

    /**
     * Sets the data model creator for the current thread's calculation; null removes it.
     */
    public static void setSheetExecutor(DataModelCreator creator) {
        if (creator == null) {
            // remove drops the thread's entry altogether rather than holding a null.
            SHEET_EXECUTOR.remove();
        } else {
            SHEET_EXECUTOR.set(creator);
        }
    }

    /**
     * @return a data model of the query on the data set's connection, keeping its rows in memory
     * or on disk by the data set's row limit
     */
    public static DataModel createDefaultDBDataModel(DBTableData tableData, String sql) {
        return DBTableData.createCacheableDBResultSet(tableData.getDatabase(), sql, tableData.getMaxMemRowCount());
    }
}
