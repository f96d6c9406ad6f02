package com.fr.data.util.function;

/**
 * A summary function over a column of data, such as a sum or a count: fed the values one by one,
 * it gives the result. Implementations are named after what they compute, ending in "Function"
 * (SumFunction, CountFunction), which gives their display name.
 */
public interface DataFunction {

    /**
     * Forgets the values fed so far.
     */
    void reset();

    /**
     * Feeds the next value.
     */
    void addData(Object value);

    /**
     * @return the result over the values fed since the last reset
     */
    Object getResult();
}
