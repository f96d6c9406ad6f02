// Stand-in for the report engine's frozen cell read from a template.
package com.fr.xml;

import com.fr.stable.ColumnRow;

/**
 * Passes the frozen cell read from a template's web settings on to the sheet read by the same
 * thread.
 */
public class SynchronizedFrozenColumnRow {

    private static final ThreadLocal<ColumnRow> FROZEN = new ThreadLocal<ColumnRow>();

    private SynchronizedFrozenColumnRow() {
    }

    public static void putSynchronizedFrozenColumnRow(ColumnRow columnRow) {
        FROZEN.set(columnRow);
    }

    /**
     * @return the frozen cell this thread put last, or null
     */
    public static ColumnRow getSynchronizedFrozenColumnRow() {
        return FROZEN.get();
    }
}
