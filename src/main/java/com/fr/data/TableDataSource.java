package com.fr.data;

import com.fr.base.TableData;

/**
 * Something that holds named data sets of its own, such as a template; set on a calculator under
 * this class so formulas find the data sets before the server-wide ones.
 */
public interface TableDataSource {

    /**
     * @return the data set of the name, or null when this source has none
     */
    TableData getTableData(String name);
}
