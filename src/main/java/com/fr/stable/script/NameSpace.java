package com.fr.stable.script;

/**
 * Resolves the variables and functions a formula names.
 */
public interface NameSpace {

    /**
     * @param name the variable's name (or another key, such as a cell range)
     * @param calculator the calculator of the current calculation
     * @return the value, or null if this name space doesn't know the name
     */
    Object getVariable(Object name, CalculatorProvider calculator);

    /**
     * @param name the function's name
     * @param calculator the calculator of the current calculation
     * @return the function, or null if this name space doesn't know the name
     */
    Function getMethod(Object name, CalculatorProvider calculator);
}
