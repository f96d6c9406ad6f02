package com.fr.stable;

/**
 * Thrown when a formula can't be interpreted, for example when a function is named wrongly.
 */
public class InterpreterError extends RuntimeException {

    /**
     * Unchecked, so it passes through calculation code that declares no throws.
     */
    private static final long serialVersionUID = 1L;

    public InterpreterError(String message) {
        super(message);
    }
}
