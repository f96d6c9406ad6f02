package com.fr.stable.script;

/**
 * Converts values that a module hands over, for example into the forms its formulas use.
 */
public interface ValueConverter {

    /** Keeps every value as it is. */
    ValueConverter DEFAULT = new ValueConverter() {
        @Override
        public Object convert(Object value) {
            // Gives back the very object passed in, null included.
            return value;
        }
    };

    /**
     * @return the converted value
     */
    Object convert(Object value);
}
