package com.fr.general;

/**
 * Stand-in for the licensed features: this build has no licence, so no feature is supported
 * and no licence bytes are ever valid.
 */
public enum VT4FR {
    MOBILE_BI, MOBILE_SHOW, OFFLINE_WRITE, POLY;

    /**
     * @return whether the licence allows this feature: never, there is no licence
     */
    public boolean support() {
        return false;
    }

    /**
     * @return whether the bytes hold a valid licence: never
     */
    public static boolean isLicAvailable(byte[] bytes) {
        return false;
    }
}
