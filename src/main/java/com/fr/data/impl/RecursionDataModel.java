package com.fr.data.impl;

import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;

/**
 * The rows of a tree-shaped data set: the rows of another data model, each marked by a column and
 * linked to its parent by the parent's mark.
 */
public class RecursionDataModel implements DataModel {

    private final DataModel source;
    private final int markIndex;
    private final int parentMarkIndex;
    /**
     * The marks are read once, on first use, and kept; later changes in the source are not seen.
     */
    private String[] marks;

    /**
     * @param source          the rows
     * @param markIndex       the column that marks each row
     * @param parentMarkIndex the column that holds the parent's mark, -1 when the parent is found
     *                        from the marks
     */
    public RecursionDataModel(DataModel source, int markIndex, int parentMarkIndex) {
        this.source = source;
        this.markIndex = markIndex;
        this.parentMarkIndex = parentMarkIndex;
    }

    public int getColumnCount() throws TableDataException {
        return source.getColumnCount();
    }

    public String getColumnName(int colIndex) throws TableDataException {
        return source.getColumnName(colIndex);
    }

    public int getRowCount() throws TableDataException {
        return source.getRowCount();
    }

    public Object getValueAt(int rowIndex, int colIndex) throws TableDataException {
        return source.getValueAt(rowIndex, colIndex);
    }

    /**
     * The mark of the row's parent. With a parent column it is that column's text. Without one it
     * is the longest mark of another row that the row's mark starts with, as with layered codes
     * ("01" is the parent of "0102", which is the parent of "010203").
     *
     * @return the parent's mark, "" for a row at the top
     */
    public String getParentValue(int rowIndex) throws TableDataException {
        if (parentMarkIndex >= 0) {
            Object parent = source.getValueAt(rowIndex, parentMarkIndex);
            // A null parent value counts as "", the same as a row at the top.
            return parent == null ? "" : parent.toString();
        }
        String[] all = marks();
        String mark = all[rowIndex];
        String parent = "";
        for (String other : all) {
            // Only marks strictly shorter than the row's own count, so a row is never its own
            // parent and a duplicate mark never becomes one. The longest prefix wins: for "010203"
            // among "01" and "0102", it is "0102". Each call scans all marks.
            if (other.length() > parent.length() && other.length() < mark.length() && mark.startsWith(other)) {
                parent = other;
            }
        }
        return parent;
    }

    private synchronized String[] marks() throws TableDataException {
        if (marks == null) {
            String[] read = new String[source.getRowCount()];
            for (int i = 0; i < read.length; i++) {
                Object mark = source.getValueAt(i, markIndex);
                // A null mark becomes "". Its length 0 never beats the starting "", so such a row
                // is never anyone's parent.
                read[i] = mark == null ? "" : mark.toString();
            }
            marks = read;
        }
        return marks;
    }
}
