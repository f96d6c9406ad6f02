package com.fr.stable.script;

import com.fr.stable.ColumnRow;

/**
 * A range of cells in a formula, such as A1:B3, from one corner to the other; a single cell
 * has no end corner.
 */
public class ColumnRowRange implements Node {

    private final ColumnRow from;
    private final ColumnRow to;

    public ColumnRowRange(ColumnRow from, ColumnRow to) {
        this.from = from;
        this.to = to;
    }

    /**
     * @return the first corner
     */
    public ColumnRow getFrom() {
        return from;
    }

    /**
     * @return the last corner, null for a single cell
     */
    public ColumnRow getTo() {
        return to;
    }

    @Override
    public String toString() {
        // A null end corner prints only the first corner, so a single cell doesn't show as a range
        // ending in "null".
        return to == null ? String.valueOf(from) : from + ":" + to;
    }
}
