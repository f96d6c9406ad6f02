package com.fr.data.condition;

/**
 * An object that a CommonCondition tests: it gives the value it holds under the condition's
 * column name.
 */
public interface Result {

    /**
     * @param condition the condition being tested
     * @return the value under the condition's column name
     */
    Object toResult(CommonCondition condition);
}
