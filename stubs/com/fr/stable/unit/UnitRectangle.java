// Stand-in for the report engine's rectangle in lengths.
package com.fr.stable.unit;

/**
 * A rectangle: its left, top, width and height.
 */
public class UnitRectangle {

    public FU x;
    public FU y;
    public FU width;
    public FU height;

    public UnitRectangle(FU x, FU y, FU width, FU height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
