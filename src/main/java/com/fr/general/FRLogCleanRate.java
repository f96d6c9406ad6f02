package com.fr.general;

/**
 * How long log records are kept before the log cleaner deletes them, in months.
 */
public enum FRLogCleanRate {
    ONE_MONTH(1),
    THREE_MONTHS(3),
    SIX_MONTHS(6),
    ONE_YEAR(12);

    /**
     * This is a number of months, not a rank: ONE_YEAR gives 12.
     */
    private final int rate;

    FRLogCleanRate(int rate) {
        this.rate = rate;
    }

    /**
     * The number of months records are kept.
     */
    public int getRate() {
        return rate;
    }
}
