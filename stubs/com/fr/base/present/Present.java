// Stand-in for the report engine's present of a cell value.
package com.fr.base.present;

import com.fr.script.Calculator;

/**
 * How a cell shows its value, for example as a dictionary look-up.
 */
public interface Present {

    /**
     * @param calculator the calculator of the report
     * @return the names of the cells and parameters the shown value depends on, may be null
     */
    String[] dependence(Calculator calculator);
}
