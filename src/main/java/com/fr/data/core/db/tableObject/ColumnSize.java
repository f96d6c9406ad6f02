package com.fr.data.core.db.tableObject;

import java.io.Serializable;

/**
 * The declared size of a table column, e.g. the length of a VARCHAR; 0 means no size given.
 */
public class ColumnSize implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int size;

    /**
     * Size 0, which AbstractTableObject treats as no size given.
     */
    public ColumnSize() {
        this(0);
    }

    public ColumnSize(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }

    /**
     * Just the number, e.g. "0" when no size is given.
     */
    public String toString() {
        return String.valueOf(size);
    }
}
