package com.fr.stable;

/**
 * A named parameter with a value.
 */
public interface ParameterProvider {

    /**
     * @return the parameter name
     */
    String getName();

    /**
     * @return the value, which may be a formula
     */
    Object getValue();
}
