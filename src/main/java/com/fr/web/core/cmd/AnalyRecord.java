package com.fr.web.core.cmd;

import java.util.ArrayList;
import java.util.List;

/**
 * The cells of an analysis report that belong to one head cell, and the first row or column
 * they start at.
 */
public class AnalyRecord {

    private final List<AnalyEntry> entries = new ArrayList<AnalyEntry>();
    /**
     * MAX_VALUE so that any first entry's index is less. setMinIndex overwrites without comparing,
     * so callers keeping the least must compare themselves.
     */
    private int minIndex = Integer.MAX_VALUE;

    /**
     * @return the entries, to which callers add
     */
    public List<AnalyEntry> getEntries() {
        return entries;
    }

    /**
     * @return the least start index of the entries, Integer.MAX_VALUE while there are none
     */
    public int getMinIndex() {
        return minIndex;
    }

    public void setMinIndex(int minIndex) {
        this.minIndex = minIndex;
    }
}
