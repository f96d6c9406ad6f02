package com.fr.data.core.db.handler;

/**
 * Gives the handler that reads the columns of a java.sql.Types type.
 */
public interface SQLTypeHandlerFactory {

    /**
     * @param sqlType a java.sql.Types code
     * @return the handler for columns of that type, never null
     */
    SQLTypeHandler getTypeHandler(int sqlType);
}
