// Stand-in for the report engine's list of column widths or row heights.
package com.fr.base;

import com.fr.stable.unit.UNIT;

import java.util.ArrayList;
import java.util.List;

/**
 * Lengths by index, such as column widths; an index that was never set has the default length.
 */
public class DynamicUnitList {

    private final UNIT defaultUnit;
    private final List<UNIT> units;

    /**
     * @param defaultUnit the length of every index not set
     */
    public DynamicUnitList(UNIT defaultUnit) {
        this(defaultUnit, 0);
    }

    /**
     * @param defaultUnit the length of every index not set
     * @param size        how many indexes to make room for
     */
    public DynamicUnitList(UNIT defaultUnit, int size) {
        this.defaultUnit = defaultUnit;
        this.units = new ArrayList<UNIT>(Math.max(size, 0));
    }

    /**
     * @param index the index, 0 or more
     * @return the length set there, or the default length
     */
    public UNIT get(int index) {
        UNIT unit = index < units.size() ? units.get(index) : null;
        return unit == null ? defaultUnit : unit;
    }

    /**
     * @param index the index, 0 or more
     * @param unit  the length, null for the default length
     */
    public void set(int index, UNIT unit) {
        while (units.size() <= index) {
            units.add(null);
        }
        units.set(index, unit);
    }
}
