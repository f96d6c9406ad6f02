// Stand-in for the report engine's default lengths.
package com.fr.stable.unit;

/**
 * The default lengths of report rows and columns.
 */
public class UNITConstants {

    private static final long FU_PER_PIXEL = FU.FU_PER_INCH / 96;

    /**
     * Height of a row that sets none: 19 pixels.
     */
    public static final UNIT DEFAULT_ROW_HEIGHT = FU.getInstance(19 * FU_PER_PIXEL);

    /**
     * Width of a column that sets none: 72 pixels.
     */
    public static final UNIT DEFAULT_COL_WIDTH = FU.getInstance(72 * FU_PER_PIXEL);

    private UNITConstants() {
    }
}
