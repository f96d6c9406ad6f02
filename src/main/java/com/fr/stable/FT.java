package com.fr.stable;

/**
 * A mutable span of indexes, from and to.
 */
public class FT {

    /** First index of the span. */
    public int from;
    /** Index where the span ends. */
    public int to;

    /**
     * The two ends are taken as given; their order is not checked.
     */
    public FT(int from, int to) {
        this.from = from;
        this.to = to;
    }

    @Override
    public String toString() {
        return "[" + from + ", " + to + "]";
    }
}
