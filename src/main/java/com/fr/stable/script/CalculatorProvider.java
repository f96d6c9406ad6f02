package com.fr.stable.script;

import com.fr.stable.UtilEvalError;

/**
 * Calculates formulas: holds the name spaces that resolve names and attributes of the
 * current calculation (such as the report being calculated).
 */
public interface CalculatorProvider {

    /**
     * @return the attribute stored under the key, null if none
     */
    Object getAttribute(Object key);

    /**
     * Stores an attribute of the calculation under the key.
     */
    void setAttribute(Object key, Object value);

    /**
     * Adds a name space, asked before those added earlier.
     */
    void pushNameSpace(NameSpace nameSpace);

    /**
     * Takes a name space out again.
     */
    void removeNameSpace(NameSpace nameSpace);

    /**
     * @param expression a formula text, with or without a leading "="
     * @return its value
     * @throws UtilEvalError if the formula can't be evaluated
     */
    Object evalValue(String expression) throws UtilEvalError;
}
