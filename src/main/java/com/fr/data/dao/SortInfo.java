package com.fr.data.dao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The ordering of a list query: field names with ascending or descending order, first one first.
 */
public class SortInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<String> fieldNames = new ArrayList<String>();
    /**
     * Kept in step with fieldNames: index i of both lists is the same sort key.
     */
    private final List<Boolean> ascending = new ArrayList<Boolean>();

    public SortInfo() {
    }

    public void addSortInfo(String fieldName, boolean asc) {
        fieldNames.add(fieldName);
        ascending.add(asc);
    }

    public int size() {
        return fieldNames.size();
    }

    public String getFieldName(int index) {
        return fieldNames.get(index);
    }

    public boolean isAscending(int index) {
        // An index out of range throws from the list.
        return ascending.get(index);
    }
}
