// Stand-in for the report engine's size in lengths.
package com.fr.stable.unit;

/**
 * A width and a height, both zero at first.
 */
public class UNITDimension {

    public UNIT width = UNIT.ZERO;
    public UNIT height = UNIT.ZERO;
}
