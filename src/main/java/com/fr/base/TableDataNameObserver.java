package com.fr.base;

/**
 * Looks up stored data sets by name; DataCoreUtils.existsName asks it for each prefix of a
 * compound name such as "a_b_c".
 */
public interface TableDataNameObserver {

    /**
     * @return the data set stored under the name, or null when there is none
     */
    TableData isEmptyTableData(String name);
}
