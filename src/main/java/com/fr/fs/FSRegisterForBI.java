package com.fr.fs;

/**
 * Whether the platform logs in its own users (as opposed to only the root manager).
 */
public final class FSRegisterForBI {

    /**
     * The control type of users taken from table data.
     */
    private static final int TABLE_DATA_CONTROL = 1;

    private FSRegisterForBI() {
    }

    /**
     * True when the platform's user store is in use: users were added to the built-in store
     * (which turns FSConfig's useFS on), or users come from table data.
     */
    public static boolean isSupportFS() {
        FSConfigProvider config = FSConfig.getProviderInstance();
        // A null control is checked before its type is read, and useFS alone then decides.
        return config.isUseFS() || (config.getControl() != null && config.getControl().getControlType() == TABLE_DATA_CONTROL);
    }
}
