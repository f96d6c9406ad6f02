// Stand-in for the report engine's source of data set rows.
package com.fr.report.core.cal;

import com.fr.cache.list.IntList;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;

/**
 * Gives the rows of a data set a calculation reads. The stand-in filters nothing: it gives every
 * row.
 */
public class SOURCE {

    /**
     * @return the indexes of all rows of the data model, none when they can't be read
     */
    public int[] getSourceRows(DataModel dataModel) {
        try {
            return IntList.getRangeFromCache(dataModel == null ? 0 : dataModel.getRowCount());
        } catch (TableDataException e) {
            return new int[0];
        }
    }
}
