package com.fr.stable.script;

/**
 * A name space that knows no names; subclasses override what they resolve.
 */
public abstract class AbstractNameSpace implements NameSpace {

    /**
     * @return null: no variable is known here
     */
    @Override
    public Object getVariable(Object name, CalculatorProvider calculator) {
        // Null means the name is unknown here, so the calculator can go on to other name spaces.
        return null;
    }

    /**
     * @return null: no function is known here
     */
    @Override
    public Function getMethod(Object name, CalculatorProvider calculator) {
        return null;
    }
}
