package com.fr.stable.unit;

/**
 * A length in fine units: 914400 to the inch, so 9525 to a pixel at 96 dpi and 36000 to the
 * millimetre.
 */
public class FU extends UNIT {

    /**
     * Fine units in one inch.
     */
    public static final long FU_PER_INCH = 914400;

    FU(long fu) {
        super(fu);
    }

    /**
     * @param fu the length in fine units
     * @return the length
     */
    public static FU getInstance(long fu) {
        return new FU(fu);
    }

    @Override
    public FU add(UNIT other) {
        // Works in fine units, so any UNIT subclass mixes in; the long sum wraps silently on
        // overflow.
        return new FU(toFU() + other.toFU());
    }

    @Override
    public FU subtract(UNIT other) {
        return new FU(toFU() - other.toFU());
    }
}
