package com.fr.stable;

import com.fr.stable.script.CalculatorProvider;

/**
 * Something whose value depends on other cells or parameters.
 */
public interface DependenceProvider {

    /**
     * @param calculator the calculator of the current calculation
     * @return the names of what this depends on, empty if nothing
     */
    String[] dependence(CalculatorProvider calculator);
}
