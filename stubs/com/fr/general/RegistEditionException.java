package com.fr.general;

/**
 * Stand-in for the licence refusal: thrown where a feature needs a licence that this build
 * never has.
 */
public class RegistEditionException extends RuntimeException {

    public RegistEditionException(VT4FR feature) {
        this(feature, true);
    }

    public RegistEditionException(VT4FR feature, boolean showDialog) {
        super("Unregistered function: " + feature);
    }
}
