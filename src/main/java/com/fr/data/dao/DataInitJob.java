package com.fr.data.dao;

/**
 * A job that fills mapped tables with their starting data through a session.
 */
public interface DataInitJob {

    /**
     * The message logged when initData fails.
     */
    String errorMessage();

    /**
     * Writes the data; isInitialize tells whether the tables were just created.
     */
    void initData(DataAccessObjectSession session, boolean isInitialize) throws Exception;
}
