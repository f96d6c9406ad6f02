package com.fr.data.dao;

/**
 * Unchecked failure of an object-mapping operation, usually wrapping a JDBC error.
 */
public class DAOException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public DAOException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying exception, such as a SQLException, as the cause.
     */
    public DAOException(String message, Throwable cause) {
        super(message, cause);
    }
}
