package com.fr.general.data.index;

import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;

/**
 * A data model that finds the rows holding a value in a column through an index instead of a scan.
 */
public interface IndexDataModel extends DataModel {

    /**
     * @param key         the value looked for
     * @param columnIndex the column, counted from 0
     * @return the indexes of the rows whose value in the column equals the key, in row order
     */
    int[] getAllRowByKey(Object key, int columnIndex) throws TableDataException;
}
