// Stand-in for the report engine's floating element.
package com.fr.report.cell;

import com.fr.stable.unit.UNIT;

/**
 * An element that floats over the cells of a report: where it lies, its size and its value.
 */
public class FloatElement {

    private final UNIT leftDistance;
    private final UNIT topDistance;
    private final UNIT width;
    private final UNIT height;
    private final Object value;

    public FloatElement(UNIT leftDistance, UNIT topDistance, UNIT width, UNIT height, Object value) {
        this.leftDistance = leftDistance;
        this.topDistance = topDistance;
        this.width = width;
        this.height = height;
        this.value = value;
    }

    public UNIT getLeftDistance() {
        return leftDistance;
    }

    public UNIT getTopDistance() {
        return topDistance;
    }

    public UNIT getWidth() {
        return width;
    }

    public UNIT getHeight() {
        return height;
    }

    public Object getValue() {
        return value;
    }
}
