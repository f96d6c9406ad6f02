package com.fr.json;

/**
 * Thrown when JSON text can't be parsed or a JSON value is missing or of the wrong type.
 */
public class JSONException extends Exception {

    private static final long serialVersionUID = 1L;

    public JSONException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure, such as a writer's IOException, as the cause.
     */
    public JSONException(String message, Throwable cause) {
        super(message, cause);
    }
}
