package com.fr.fs.web;

/**
 * How a report is shown: not at all, paged, for filling in, or for analysis view.
 */
public enum ShowType {
    /**
     * Entries store the position as an int (PAGE 1, WRITE 2, VIEW 3), so reordering changes what
     * stored values mean.
     */
    NONE, PAGE, WRITE, VIEW
}
