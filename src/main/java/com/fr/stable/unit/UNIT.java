package com.fr.stable.unit;

import java.io.Serializable;

/**
 * A length. Every length is kept as a whole number of fine units ({@link FU}).
 */
public abstract class UNIT implements Serializable {

    /**
     * The zero length.
     */
    public static final UNIT ZERO = new FU(0);

    /**
     * Every subclass keeps its length here in fine units, e.g. one 96 dpi pixel is 9525.
     */
    private final long fu;

    protected UNIT(long fu) {
        this.fu = fu;
    }

    /**
     * @return the length in fine units
     */
    public long toFU() {
        return fu;
    }

    /**
     * @param other another length
     * @return the sum of the two lengths
     */
    public UNIT add(UNIT other) {
        // The result is always an FU, even when this length is another subclass.
        return FU.getInstance(fu + other.toFU());
    }

    /**
     * @param other another length
     * @return this length less the other
     */
    public UNIT subtract(UNIT other) {
        return FU.getInstance(fu - other.toFU());
    }

    /**
     * @return whether the length is above zero
     */
    public boolean more_than_zero() {
        return fu > 0;
    }

    /**
     * @return the longer of the two lengths, the first when they are equal
     */
    public static UNIT max(UNIT a, UNIT b) {
        return b.toFU() > a.toFU() ? b : a;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares lengths only, so subclasses of equal length are equal; hashCode hashes the same
        // long to stay consistent.
        return obj instanceof UNIT && ((UNIT) obj).toFU() == fu;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(fu);
    }

    @Override
    public String toString() {
        return fu + "FU";
    }
}
