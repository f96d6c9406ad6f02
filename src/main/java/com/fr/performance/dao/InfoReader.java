package com.fr.performance.dao;

/**
 * Reads saved performance records one after the other.
 */
public interface InfoReader<T> {

    /**
     * @return the next record, or null when there are no more
     */
    T read();
}
