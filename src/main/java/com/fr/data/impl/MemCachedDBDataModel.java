/*
 * Keeps query rows in an in-memory list and finds rows by value through per-column indexes.
 * getAllRowByKey builds a column's index from this model's own rows on first use and caches it by
 * column index. clearRows drops rows and indexes together, so no index outlives its rows.
 */
package com.fr.data.impl;

import com.fr.general.data.TableDataException;
import com.fr.general.data.index.IndexDataModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The data model of a database query that keeps the rows it reads in memory, and finds rows by
 * value through column indexes built on first use.
 */
public class MemCachedDBDataModel extends AbstractDBDataModel implements IndexDataModel {

    private final List<Object[]> rows = new ArrayList<Object[]>();
    private final Map<Integer, Map<String, int[]>> indexes = new HashMap<Integer, Map<String, int[]>>();

    public MemCachedDBDataModel(Connection database, String sql) {
        super(database, sql);
    }

    protected void addRow(Object[] row) throws TableDataException {
        rows.add(RowValues.detach(row));
    }

    protected int getKeptRowCount() {
        return rows.size();
    }

    protected Object[] getKeptRow(int rowIndex) {
        return rows.get(rowIndex);
    }

    protected void clearRows() {
        rows.clear();
        indexes.clear();
    }

    public synchronized int[] getAllRowByKey(Object key, int columnIndex) throws TableDataException {
        if (columnIndex < 0 || columnIndex >= getColumnCount()) {
            throw new TableDataException("No column " + columnIndex + " in the query result");
        }
        // Built once per column by reading values through this model.
        Map<String, int[]> index = indexes.get(columnIndex);
        if (index == null) {
            index = RowValues.buildIndex(this, columnIndex);
            indexes.put(columnIndex, index);
        }
        // Keys are normalized by RowValues.key, so 1L finds rows holding 1, 1.0 or "1", and a null
        // key matches nothing. The clone keeps callers from changing the cached array.
        String indexKey = RowValues.key(key);
        int[] found = indexKey == null ? null : index.get(indexKey);
        return found == null ? new int[0] : found.clone();
    }
}
