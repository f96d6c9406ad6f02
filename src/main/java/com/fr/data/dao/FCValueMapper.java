package com.fr.data.dao;

/**
 * Converts a field value to the value stored in its column and back.
 */
public interface FCValueMapper {

    /**
     * Field value to column value; value2Field converts the other way.
     */
    Object field2Value(Object fieldValue);

    Object value2Field(Object value);
}
