package com.fr.privilege.filter;

import java.util.Timer;

/**
 * Holds the background work of the privilege filter in service.
 */
public class PrivilegeFilterManager {

    /**
     * The timer the filter in service uses for delayed work (such as retrying to fetch its key);
     * cancelled when another filter is registered.
     */
    public static Timer PRIVILEGE_FILTER_TIMER = null;

    /**
     * Only static state; the private constructor prevents instances.
     */
    private PrivilegeFilterManager() {
    }
}
